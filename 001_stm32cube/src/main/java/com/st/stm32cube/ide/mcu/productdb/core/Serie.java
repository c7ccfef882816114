/*
 * Represents a series node in the target-part tree. It is created from either a parent part object
 * or a parent name string, and it holds an optional SVD reference. Mcu objects take a Serie as
 * their parent.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public class Serie extends TargetPartAbstract {

  public static final String XMLKEY__ELEMENT = "serie";
  /**
   * The legacy "family" and "familyId" keys are deprecated alternatives to the current element and
   * parent keys.
   */
  @Deprecated public static final String XMLKEY__ELEMENT_LEGACY = "family";
  public static final String XMLKEY__NAME = "name";
  public static final String XMLKEY__PARENT = "parent";
  @Deprecated public static final String XMLKEY__PARENT_LEGACY = "familyId";
  public static final String XMLKEY__MARKETING_STATUS = "status";

  public static final String XMLKEY__SVD = "svd";
  public static final String XMLKEY__PERIPHERALS = "peripherals";
  public static final String XMLKEY__FIRMWARES = "firmwares";
  public static final String XMLKEY__CDEFINES = "CDefines";
  public static final String XMLKEY__DEBUG_INTERFACE = "dbgIF";


  /**
   * Specific constructor for Serie objects.
   * @param name
   * @param parent
   */
  public Serie(String name, ITargetPart parent) {
    super(name, parent);
  }

  /**
   * Specific constructor for Serie objects.
   * @param name
   * @param parentNameStr
   */
  protected Serie(String name, String parentNameStr) {
    super(name, parentNameStr);
  }

  private Svd svd;
  /**
   * Returns null when setSvd has not been called. Both accessors are protected, so they are
   * reachable only from this package and from subclasses.
   */
  protected Svd getSvd() { if (this.svd != null) return svd;
      else return null;  }
  protected void setSvd(Svd svd) { this.svd = svd; }
}
