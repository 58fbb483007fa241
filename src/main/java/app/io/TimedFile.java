/*
 * A File that also holds a last-modified value, -1 until something assigns it.
 */
package app.io;

import java.io.File;

class TimedFile extends File {
  public long m_lastModified = -1;

  public TimedFile(File parentFile, String fileName) {
    super(parentFile, fileName);
  }
}
