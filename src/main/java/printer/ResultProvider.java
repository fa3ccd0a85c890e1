/*
 * Single-method interface that returns a PacketWriter.BufferChain as its result.
 */
package printer;

import packet.PacketWriter;

public interface ResultProvider {
    PacketWriter.BufferChain getResult();
}
