// Stand-in for the Paper API (no Paper server here): org.bukkit.command.PluginCommandYamlParser, commands of plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            // Unlike Bukkit, names and aliases containing ':' are kept, and only aliases and usage
            // are read.
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> data = entry.getValue() == null ? Map.of() : entry.getValue();
            Object aliases = data.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof List<?> l) l.forEach(a -> list.add(String.valueOf(a)));
            else if (aliases != null) list.add(aliases.toString());
            command.setAliases(list);
            if (data.get("usage") != null) command.setUsage(data.get("usage").toString());
            commands.add(command);
        }
        return commands;
    }
}
