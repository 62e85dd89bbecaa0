package app.image.file;

import java.io.File;

import backing.FileBackedResource;

/**
 * Adds no state or behaviour of its own. It only passes the file to FileBackedResource.
 */
public class FileResource extends FileBackedResource {

  public FileResource(File file) {
    super(file);
  }
}
