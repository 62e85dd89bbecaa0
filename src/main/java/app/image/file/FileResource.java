package app.image.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

/**
 * Adds no state or behaviour of its own. It only passes the file to SimpleResource.
 */
public class FileResource extends SimpleResource<File> {

  public FileResource(File file) {
    super(file);
  }
}
