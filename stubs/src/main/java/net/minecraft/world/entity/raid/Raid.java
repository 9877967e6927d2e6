// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raid.
package net.minecraft.world.entity.raid;

public class Raid {
    public enum Status { ONGOING, VICTORY, LOSS, STOPPED }

    private final int id;
    private Status status = Status.ONGOING;

    public Raid(int id) { this.id = id; }

    public int m_37781_() { return id; }
    public void status(Status status) { this.status = status; }
    public boolean m_37762_() { return status == Status.STOPPED; }
    public boolean m_37767_() { return status == Status.VICTORY; }
    public boolean m_37768_() { return status == Status.LOSS; }
}
