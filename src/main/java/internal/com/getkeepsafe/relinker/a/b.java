/*
 * Reads record index of a table of 16-byte records at offset as two 8-byte fields, big-endian when
 * header.a is true.
 */
package internal.com.getkeepsafe.relinker.a;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class b
  extends c.a
{
  public b(f reader, c.b header, long offset, int index)
    throws IOException
  {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    ByteOrder order = header.a ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    buffer.order(order);
    // For example, index 3 reads offset + 48 and offset + 56.
    this.a = reader.b(buffer, offset + index * 16);
    this.b = reader.b(buffer, 8L + (offset + index * 16));
  }
}
