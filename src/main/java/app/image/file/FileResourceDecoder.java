package app.image.file;

import java.io.File;

import decoding.DecodeOptions;
import decoding.ResourceDecoder;

import resource.DecodedResource;

/**
 * Accepts every File source and wraps it without decoding. Width, height and options are never
 * read.
 */
public class FileResourceDecoder implements ResourceDecoder {

  @Override
  public boolean handles(Object source, DecodeOptions options) {
    // A source that is not a File throws ClassCastException here instead of returning false.
    return handlesFile((File) source, options);
  }


  @Override
  public DecodedResource decode(Object source, int width, int height, DecodeOptions options) {
    return decodeFile((File) source, width, height, options);
  }


  public DecodedResource decodeFile(File source, int width, int height,
      DecodeOptions options) {
    return new FileResource(source);
  }


  public boolean handlesFile(File source, DecodeOptions options) {
    return true;
  }
}
