// Stand-in server (no Paper server here): a primed TNT entity (it does not explode on its own).
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.TNTPrimed;

public class StandInTNTPrimed extends StandInEntity implements TNTPrimed {
    private int fuseTicks = 80;

    public StandInTNTPrimed(StandInServer server, Location location) {
        super(server, UUID.randomUUID(), location);
    }

    @Override
    public String getName() {
        return "Primed TNT";
    }
}
