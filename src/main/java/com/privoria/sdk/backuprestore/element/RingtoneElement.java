/*
 * Holds one ringtone's metadata for backup and restore, serialized by Gson under the JSON names in
 * each @SerializedName. Getters and setters give plain field access. equals and hashCode agree
 * because they use the same fields: the superclass state, size, type, name, extension,
 * ringtonePath, pathDestination and author. fileName is left out of both.
 */
package com.privoria.sdk.backuprestore.element;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

public class RingtoneElement
  extends Element
{
  @Expose
  @SerializedName("size")
  private long size;
  @Expose
  @SerializedName("author")
  private String author;
  /**
   * Stored in JSON under "uri" even though the Java name is ringtonePath.
   */
  @Expose
  @SerializedName("uri")
  private String ringtonePath;
  /**
   * Stored in JSON under "destination".
   */
  @Expose
  @SerializedName("destination")
  private String pathDestination;
  @Expose
  @SerializedName("extension")
  private String extension;
  @Expose
  @SerializedName("type")
  private int type;
  @Expose
  @SerializedName("file_name")
  private String fileName;
  @Expose
  @SerializedName("name")
  private String name;
  
  public String getName()
  {
    return this.name;
  }
  
  public String getExtension()
  {
    return this.extension;
  }
  
  public String getRingtonePath()
  {
    return this.ringtonePath;
  }
  
  public void setRingtonePath(String ringtonePath)
  {
    this.ringtonePath = ringtonePath;
  }
  
  /**
   * Two ringtones that differ only in fileName compare equal.
   */
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    // Uses a class check rather than instanceof, so an instance of any subclass never equals a
    // plain RingtoneElement.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    // Checks inherited state first, the same state super.hashCode folds in below.
    if (!super.equals(o)) {
      return false;
    }
    RingtoneElement ringtoneElement = (RingtoneElement)o;
    if (this.size != ringtoneElement.size) {
      return false;
    }
    if (this.type != ringtoneElement.type) {
      return false;
    }
    if (!Objects.equals(this.name, ringtoneElement.name)) {
      return false;
    }
    if (!Objects.equals(this.extension, ringtoneElement.extension)) {
      return false;
    }
    if (!Objects.equals(this.ringtonePath, ringtoneElement.ringtonePath)) {
      return false;
    }
    if (!Objects.equals(this.pathDestination, ringtoneElement.pathDestination)) {
      return false;
    }
    return Objects.equals(this.author, ringtoneElement.author);
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + Objects.hashCode(this.name);
    result = 31 * result + Objects.hashCode(this.extension);
    result = 31 * result + Objects.hashCode(this.ringtonePath);
    result = 31 * result + Objects.hashCode(this.pathDestination);
    result = 31 * result + Objects.hashCode(this.author);
    // Folds the 64-bit size into an int by XORing its high and low halves. For example, size 2^32
    // + 5 has high half 1 and low half 5, and 1 XOR 5 gives 4.
    result = 31 * result + (int)(this.size ^ this.size >>> 32);
    result = 31 * result + this.type;
    return result;
  }
  
  public void setSize(long size)
  {
    this.size = size;
  }
  
  public void setAuthor(String author)
  {
    this.author = author;
  }
  
  public void setName(String ringtoneName)
  {
    this.name = ringtoneName;
  }
  
  public void setPathDestination(String pathDestination)
  {
    this.pathDestination = pathDestination;
  }
  
  public String getPathDestination()
  {
    return this.pathDestination;
  }
  
  public void setExtension(String extension)
  {
    this.extension = extension;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  public long getSize()
  {
    return this.size;
  }
  
  public String getAuthor()
  {
    return this.author;
  }
  
  class Constants
  {
    private static final String EXTENSION = "extension";
    private static final String TYPE = "type";
    private static final String FILE_NAME = "file_name";
    private static final String SIZE = "size";
    private static final String NAME = "name";
    private static final String AUTHOR = "author";
    private static final String DESTINATION = "destination";
    private static final String URI = "uri";
    
    Constants() {}
  }
}
