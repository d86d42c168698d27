// Stand-in for the Paper API (no Paper server here): PotionMeta with a base potion type.
package standin;

import java.util.Objects;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {
    private PotionType basePotionType;

    @Override
    public void setBasePotionType(PotionType type) {
        basePotionType = type;
    }

    @Override
    public PotionType getBasePotionType() {
        return basePotionType;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && basePotionType == null;
    }

    @Override
    public StandInPotionMeta clone() {
        return (StandInPotionMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Only the base type is compared on top of the shared meta, whereas Paper's potion meta
        // also compares custom effects and colour.
        return super.equals(o) && basePotionType == ((StandInPotionMeta) o).basePotionType;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(basePotionType);
    }

    @Override
    public String toString() {
        return super.toString() + "[base=" + basePotionType + "]";
    }
}
