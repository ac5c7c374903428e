/*
 * Configures the media-store query that finds music files for backup. The single instance is
 * created on the first getInstance call and reused afterwards. The constructor sets the audio
 * content URI, the projection and a selection whose "?" placeholders take args in order.
 * setRootPath replaces that selection with one scoped to a given root.
 */
package com.privoria.sdk.backuprestore.factory;

import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.EventReminders;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;

public class MusicElementFactory
  extends MediaElementFactory
{
  private static MusicElementFactory instance;
  
  private MusicElementFactory()
  {
    this.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    this.projection = new String[] { "_data", 
      EventReminders.decode(""), InstallAppUtils.decode("") };
    // The first placeholder takes the first element of args, and the second placeholder takes the
    // second.
    this.selection = "_data LIKE ? AND _data NOT LIKE ?";
    this.args = new String[] { LOCAL_PATH + '%', LOCAL_PATH + EventReminders.decode("") + File.separator + '%' };
    
    this.categoryType = CategoryType.MUSICS;
  }
  
  @Override
  public void setRootPath(String rootPath) {
    this.selection = "_data NOT LIKE ?";
    // Replaces the constructor's args, so the LOCAL_PATH prefix filter no longer applies after
    // this call.
    this.args = new String[] { File.separator + EventReminders.decode("") + File.separator + "" };
    this.selection += InstallAppUtils.decode("");
    
    // ArrayUtils.add returns a new array with rootPath + '%' appended, binding it to the last
    // placeholder of the extended selection.
    this.args = (String[]) ArrayUtils.add(this.args, rootPath + '%');
  }
  
  public static MusicElementFactory getInstance()
  {
    // Lazy creation with no locking.
    if (instance == null) {
      instance = new MusicElementFactory();
    }
    return instance;
  }
}
