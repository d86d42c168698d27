// Stand-in for the Paper API (no Paper server here): org.bukkit.configuration.Configuration.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
