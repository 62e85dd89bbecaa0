/*
 * Glide decoder that claims every File source and wraps it, unread, in a FileResource, ignoring
 * width, height and options. Both Object overrides cast the source to File first, so any other
 * source type throws ClassCastException.
 */
package app.image.file;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder {

  @Override
  public boolean handles(Object source, Options options) {
    return handlesFile((File) source, options);
  }


  @Override
  public Resource decode(Object source, int width, int height, Options options) {
    return decodeFile((File) source, width, height, options);
  }


  public Resource decodeFile(File source, int width, int height,
      Options options) {
    return new FileResource(source);
  }


  public boolean handlesFile(File source, Options options) {
    return true;
  }
}
