package packet;

import app.core.ParseOptions;

/**
 * Writes packets and raw bytes into a fixed-size buffer.
 */
public class PacketWriter
{

    /**
     * Creates a new PacketWriter object.
     */
    public PacketWriter() {
        // Default capacity is 1000 bytes.
        this(1000);
    }

    public PacketWriter(int size) {
        this.buffer = new byte[size];
    }

    public PacketWriter(byte[] value , int size) {
        // Capacity is never below 1000 bytes. Size 10 gives a 1000-byte buffer, and size 1500
        // gives 1500.
        this(size > 1000 ? size : 1000);
        if (value != null && size > 0) {
            // At most value.length bytes are copied, and the write position starts right after
            // them.
            if (size > value.length) {
                size = value.length;
            }
            ParseOptions.copyBytesRange(this.buffer, 0, value, 0, size);
            this.position = size;
        }
    }

    /**
     * 返回当前位置值
     *
     * @return 返回当前位置值
     */
    public final int getPosition() {
        return this.position;
    }

    public final boolean putByte(byte value) {
        return putPacket(new Packet(value));
    }

    public final boolean putTwoBytes(byte command, byte value) {
        return putPacket(new Packet(command, value));
    }

    public final boolean putThreeBytes(byte command, byte value1, byte value2) {
        return putPacket(new Packet(command, value1, value2));
    }

    public final boolean putByteShort(byte command, short value, boolean bigEndian) {
        return putPacket(new Packet(command, value, bigEndian));
    }

    public final boolean putByteArray(byte command, byte[] data) {
        return putPacket(new Packet(command, data));
    }

    public final boolean putPacket(Packet packet) {
        // All-or-nothing: a null packet, or one that does not fit whole, returns false and leaves
        // the position unchanged.
        if (packet == null) {
            return false;
        }

        int len = packet.getLength();
        if (this.position + len > this.buffer.length) {
            return false;
        }

        ParseOptions.copyBytes(this.buffer, this.position, packet.getBytes());
        this.position += len;
        return true;
    }

    /**
     * 添加一个字节数组
     * @param data 要添加的数据，不能为null
     * @param length 要添加的长度
     * @return 成功返回true
     */
    public final boolean putBytes(byte[] data, int length) {
        if (data == null) {
            return false;
        }
        // Length is clipped to the array, and a negative length becomes zero. A 5-byte array with
        // length 8 writes 5 bytes; length -1 succeeds and writes nothing.
        length = Math.min(data.length, length);
        if (length < 0) {
            length = 0;
        }
        // Fails without writing anything when the bytes do not fit the remaining space.
        if (this.position + length > this.buffer.length) {
            return false;
        }

        ParseOptions.copyBytesRange(this.buffer, this.position, data, 0, length);
        this.position += length;
        return true;
    }


    /**
     * Gets the length of the written data.
     *
     * @return Returns the length of the written data.
     */
    public final int getWrittenLength() { return this.position; }

    /**
     * 获取可写空间
     *
     * @return 返回可写空间
     */
    public final int getRemaining() { return this.buffer.length - this.position; }

    /**
     * 获取已写入的数据
     */
    @Override
    public String toString() {
        // Only the bytes up to the write position are shown.
        return ParseOptions.toHexString(this.buffer, 0, this.position, ParseOptions.HexStyle.WithOx);
    }


    /**
     * The buffer.
     */
    public final byte[] buffer;

    /**
     * The write position.
     */
    public int position = 0;

    /**
     * A chunk of a buffer chain.
     */
    public static final class BufferChunk extends PacketWriter
    {
        /**
         * Null marks the last chunk of a chain.
         */
        public BufferChunk next = null;

        public BufferChunk(byte[] value, int size) {this(value, size, null);}

        public final BufferChunk getNext() { return this.next; }

        public BufferChunk(byte[] value, int size, BufferChunk nextChunk) {super(value, size); this.next = nextChunk;}
    }

    /**
     * The buffer chain.
     */
    public static final class BufferChain {
        public final BufferChunk getHead() {
            return this.head;
        }

        public BufferChunk head;
        public BufferChunk tail;

        public final boolean appendTwoBytes(byte command, byte value) {
            return appendPacket(new Packet(command, value));
        }

        public final boolean appendPacket(Packet packet) {
            if (packet == null) {
                return false;
            }
            byte[] dst = packet.getBytes();
            return appendBytes(dst, dst.length);
        }

        /**
         * Appends all chunks of another buffer chain.
         *
         * @param   src     The buffer chain to be appended.
         *
         * @return  Returns true if succeed or false otherwise.
         */
        public final boolean appendAll(BufferChain src)
        {
            if (src == null)
                return false;

            // Only the written part of each source chunk is copied. The loop stops at the first
            // failure, and chunks appended before it stay appended.
            for (BufferChunk chunk = src.head; chunk != null; chunk = chunk.getNext())
            {
                boolean res = appendBytes(chunk.buffer, chunk.getPosition());
                if (!res)
                    return false;
            }

            return true;
        }

        /**
         * Appends data to the buffer chain.
         * <p>
         * The data bytes are appended in a new chunk if there is no chunk yet or the last
         * chunk has not enough room, or else in the last chunk.
         * </p>
         *
         * @param   data    The data to be appended.
         * @param   length  The length of the data.
         *
         * @return  Returns true if succeed or false otherwise.
         */
        public final boolean appendBytes(byte[] data, int length)
        {
            // Null or empty data is rejected here, while putBytes accepts a zero length.
            if (data == null || data.length <= 0)
                return false;

            if (length > data.length)
                length = data.length;

            // Data is never split across chunks. If the tail lacks room, a new chunk is linked,
            // sized 1000 bytes or exactly length if larger, and the old tail's free space stays
            // unused. Example: a tail with 200 bytes free plus a 300-byte append gives a new
            // 1000-byte chunk.
            if (this.tail == null || length > this.tail.getRemaining())
            {
                BufferChunk bufferChunk = new BufferChunk(null, length);
                if (this.tail == null)
                {
                    this.head = bufferChunk;
                    this.tail = bufferChunk;
                }
                else
                {
                    this.tail.next = bufferChunk;
                    this.tail = bufferChunk;
                }

            }

            // A newly linked chunk is always at least length bytes, so the data fits in it.
            return this.tail.putBytes(data, length);
        }

        /**
         * Gets count of the chunks.
         *
         * @return  Returns the count of chunks.
         */
        public final int countChunks()
        {
            int count = 0;
            for (BufferChunk chunk = this.head; chunk != null; chunk = chunk.getNext())
                count ++;

            return count;
        }

        /**
         * Counts total length of data in the chunks.
         *
         * @return  Returns the total length of data in the chunks.
         */
        public final int totalSize()
        {
            int len = 0;

            BufferChunk chunk = this.head;
            while (chunk != null)
            {
                len += chunk.getWrittenLength();
                chunk = chunk.getNext();
            }

            return len;
        }

        /**
         * Checks if the buffer chain is empty.
         *
         * @return  Returns true if it is empty or false otherwise.
         */
        public final boolean isEmpty() {
            // Only the head chunk is looked at.
            return (this.head == null || this.head.position <= 0);
        }
    }
}
