/*
 * Reads record index of a table of 8-byte records at offset as two 4-byte fields, big-endian when
 * header.a is true.
 */
package internal.com.getkeepsafe.relinker.a;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class a
  extends c.a
{
  public a(f reader, c.b header, long offset, int index)
    throws IOException
  {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    ByteOrder order = header.a ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    buffer.order(order);
    // For example, index 3 reads offset + 24 and offset + 28.
    this.a = reader.c(buffer, offset + index * 8);
    this.b = reader.c(buffer, 4L + (offset + index * 8));
  }
}
