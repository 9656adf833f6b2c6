package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The charge meter of the seal. cur counts charge points up to max; level counts the filled
 * pixels of the HUD bar, one per pointsPerPixel points.
 */
public final class Gauge
{
    public int      id      = 0;
    public int      cur     = 0;        // 当前能量
    public int      max     = 0;        // 满值
    /**
     * Points per pixel of the HUD bar; 600 points give a 60-pixel bar.
     */
    public int      pointsPerPixel = 10;
    public int      level   = 0;        // 已满的像素
    public int      cost    = 0;        // 每吸一只怪消耗的能量
    public boolean  ready   = false;    // 已充满，可以吸怪
    public boolean  enabled = false;    // 已开启

    /**
     * An empty gauge, filled by load.
     */
    public Gauge()
    {
    }

    public Gauge(int id, int cur, int level, int max, boolean enabled)
    {
        this.id = id;
        this.cur = cur;
        this.level = level;
        this.max = max;
        this.enabled = enabled;
    }

    /**
     * Splits the current charge over the n bugbears being absorbed.
     */
    public void begin(int n)
    {
        // Integer division: cur 100 over 3 bugbears is 33 each, with 1 point left over. n must not
        // be 0.
        cost = cur / n;
    }

    public void save(DataOutputStream out) throws IOException
    {
        // load reads these fields in the same order and with the same types; change both together.
        out.writeInt(id);
        out.writeInt(cur);
        out.writeInt(max);
        out.writeInt(pointsPerPixel);
        out.writeInt(level);
        out.writeInt(cost);
        out.writeBoolean(ready);
        out.writeBoolean(enabled);
    }

    public void load(DataInputStream in) throws IOException
    {
        id = in.readInt();
        cur = in.readInt();
        max = in.readInt();
        pointsPerPixel = in.readInt();
        level = in.readInt();
        cost = in.readInt();
        ready = in.readBoolean();
        enabled = in.readBoolean();
    }
}
