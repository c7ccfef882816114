package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * The SVD file that describes the registers of a serie or an MCU.
 */
public class Svd {

  private final String fileName;

  public Svd(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }
}
