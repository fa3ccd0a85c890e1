/*
 * Rebuilds incoming bytes, one at a time, into binary packets or text commands. A packet starts
 * with Packet.START_BYTE; a command ends with NUL, CR or LF. They are handed to the abstract
 * onPackage and onCommand. Exceptions thrown from those callbacks are printed and swallowed. A
 * fixed buffer of 1024 bytes holds the item being built. ignoreUntil stores either a deadline for
 * a partial item (positive) or a quiet period after an error (negative).
 */
package packet;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dothantech.common.EventHub;

import java.io.InvalidObjectException;

import app.core.HexValue;
import app.core.Logger;
import app.core.ParseOptions;
import app.core.StringUtil;

/**
 * @brief 接收通道数据解析，缓存待处理的数据，如果超过处理长度做为无用数据过滤。
 */
public abstract class PackageReader {
    public static Logger LOG =  Logger.getLogger("DzPrinter.PackageReader");

    public abstract void onPackage(Packet pack);

    public abstract void onCommand(String cmd);

    /** 接收数据包的最大长度 */
    public static final int MAX_APP_DATA_LENGTH = 1024;

    /** 接收内容的缓冲区 */
    public byte[] buffer = new byte[MAX_APP_DATA_LENGTH];

    /** 接收内容的长度 */
    public int bufferLength = 0;

    /** 大于0：未完成的包在此时间后丢弃；小于0：在其绝对值时间之前忽略收到的数据 */
    public long ignoreUntil = 0;

    /**
     * 不做任何处理
     *
     * @param evt 事件对象
     */
    public final void handleEvent(EventHub.Event evt)
    {
    }

    public final void receiveBytes(byte[] data) {
        if (data == null || data.length <= 0) {
            return;
        }

        for (byte b : data) {
            receiveByte(b);
        }
    }

    public final void receiveRange(byte[] data, int off, int count) {
        if (data == null || count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            receiveByte(data[off + i]);
        }
    }

    public final void receiveByte(byte data) {
        long currTime = SystemClock.uptimeMillis();
        boolean bReset = false;
        // 检查是否需要等待包的开始
        if (this.ignoreUntil != 0) {
            // Example: ignoreUntil 5000 and a byte at 5500 clears the buffer and drops the byte,
            // setting ignoreUntil to -6500. A byte at 6100 would also drop it, while a byte at
            // 4000 is parsed normally.
            if (this.ignoreUntil > 0) {
                if (currTime >= this.ignoreUntil) {
                    if (this.bufferLength != 0) {
                        LOG.error("Ignored data: " + ParseOptions.toHexString(this.buffer, 0, this.bufferLength));
                        this.bufferLength = 0;
                    }
                    if (currTime < this.ignoreUntil + 1000) {
                        bReset = true;
                    }
                }
            } else {
                // Each dropped byte pushes the window one more second. A steady stream stays
                // ignored until a gap of one second.
                if (currTime < -this.ignoreUntil) {
                    bReset = true;
                }
            }

            if (bReset) {
                LOG.error("Ignored data: 0x" + HexValue.toHex(data));
                this.ignoreUntil = -(currTime + 1000); // 1秒后重试
                return;
            }

        }

        // 解析数据包
        if (parseByte(data)) {
            // The ten-second deadline restarts with every byte while an item is incomplete.
            if (this.bufferLength > 0) {
                this.ignoreUntil = (currTime + 10 * 1000); // 10秒后强制
            } else {
                this.ignoreUntil = 0;
            }
        } else {
            // Any parse error throws away the partial item and starts a one-second quiet period.
            this.ignoreUntil = -(currTime + 1000); // 1秒后重试
            this.bufferLength = 0; // 忽略所有数据
        }
    }

    /**
     * Returns false on overflow, an invalid packet, an unreadable command or a bad leading byte.
     * The caller turns false into a reset.
     */
    public final boolean parseByte(byte data) {
        // Happens when 1024 bytes build up without completing an item.
        if (this.bufferLength >= MAX_APP_DATA_LENGTH) {
            // 包太大
            LOG.error("Package exceeds max package size!");
            return false;
        }

        this.buffer[this.bufferLength++] = data;

        // The first buffered byte decides how the whole item is parsed.
        byte leading = this.buffer[0];
        // 是否是字包
        if (leading == Packet.START_BYTE) {
            try {
                Packet pack = Packet.parse(this.buffer, 0, this.bufferLength);
                // null means the packet is still incomplete, so the buffer is kept.
                if (pack == null) {
                    // 返回true，继续接收数据
                    return true;
                }

                try {
                    onPackage(pack);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.bufferLength = 0;
            } catch (InvalidObjectException e) {
                LOG.error("Invalid package: " + ParseOptions.toHexString(this.buffer, 0, this.bufferLength));
                e.printStackTrace();
                return false;
            }
        }
        else if (leading >= 0 && leading < 0x7F) {
            // 如果收到结束标记
            if (data == 0 || data == '\r' || data == '\n') {
                // 去掉结束标记
                if (this.bufferLength > 1) {
                    String cmd = StringUtil.readCString(this.buffer, 0, this.bufferLength);
                    if (cmd == null) {
                        LOG.error("Invalid command: " + ParseOptions.toHexString(this.buffer, 0, this.bufferLength));
                        return false;
                    }
                    // A command made only of whitespace is dropped without calling onCommand.
                    cmd = cmd.trim();
                    if (!TextUtils.isEmpty(cmd)) {
                        if (LOG.isVerbose()) {
                            LOG.verbose("onReadCommand: " + cmd);
                        }

                        try {
                            onCommand(cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.bufferLength = 0;
            }
        }
        else {
            // 不是文本指令，似乎是一个错误，此包需要忽略
            LOG.error("Invalid leading byte: " + ParseOptions.toHexString(this.buffer, 0, this.bufferLength));
            // Leading bytes of 0x7F or above 0x7F (negative as Java bytes) are rejected here.
            return false;
        }

        return true;
    }

}
