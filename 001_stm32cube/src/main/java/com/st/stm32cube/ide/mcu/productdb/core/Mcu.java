package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Mcu extends TargetObjectAbstract {

  public static final String XMLKEY__ELEMENT = "mcu";
  public static final String XMLKEY__NAME = "name";
  public static final String XMLKEY__PARENT = "parent";
  public static final String XMLKEY__MARKETING_STATUS = "status";

  public static final String XMLKEY__SVD = "svd";
  public static final String XMLKEY__PERIPHERALS = "peripherals";
  public static final String XMLKEY__FIRMWARES = "firmwares";
  public static final String XMLKEY__CDEFINES = "CDefines";
  public static final String XMLKEY__DEBUG_INTERFACE = "dbgIF";
  public static final String XMLKEY__DEBUG_DEVICE = "dbgDEV";


  // ----- THIS ELEMENT TYPE-SPECIFIC MEMBERS AND METHODS - BEGIN ----- //

  public static final String XMLKEY__MEMORIES = "memories";
  public static final String XMLKEY__CPUS = "cpus";

  private String rootPartNumber;

  public String getRootPartNumber() {
    return rootPartNumber;
  }

  public void setRootPartNumber(String rootPartNumber) {
    this.rootPartNumber = rootPartNumber;
  }

  public String getRPN() { return getRootPartNumber(); }
  public void setRPN(String rpn) { setRootPartNumber(rpn); }

  /**
   * The commercial part number, CPN and ref name are all the name given to the constructor. The
   * root part number is stored separately and stays null until set.
   */
  public String getCommercialPartNumber() { return super.getName(); }
  public String getCPN() { return getName(); }

  @Override
  public String getRefName() {
    return getName();
  }

  // Each mcu may contain one or more cpus
  private Set<Cpu> cpus = new HashSet<Cpu>();

  /**
   * This is the live set, so adding to it directly skips the setMcu back-link that addCpus
   * maintains.
   */
  @Override
  public Collection<Cpu> getCpus() {
    return cpus;
  }

  /**
   * Keeps both sides linked: the cpu is added to this mcu and points back to it.
   */
  public void addCpus(Cpu cpu) {
    cpus.add(cpu);
    cpu.setMcu(this);
  }

  /**
   * Every given cpu is re-pointed to this mcu, including any the set already held.
   */
  public void addCpus(Collection<Cpu> cpus) {
    this.cpus.addAll(cpus);
    for(Cpu cpu : cpus)
      cpu.setMcu(this);
  }

  @Override
  public Mcu getMcu() {
    return this;
  }

  /**
   * Returns null until setSvd is called.
   */
  protected Svd getSvd() { if (this.svd != null) return svd;
      else return null;  }

  /**
   * Returns the work RAM size in bytes, or null if there is no RAM memory.
   */
  public Integer getWorkAreaSize() {
    // Only RAM counts; ROM and FLASH entries are skipped. Which RAM wins depends on the iteration
    // order of getMemories.
    for(Memory memory : getMemories()) {
      if (memory.getType().equals(MemoryTypeEnum.RAM))
      { // Return the first RAM size
        // Throws NumberFormatException if the size text cannot be decoded.
        return memory.getBytesSize();
      }
    }
    return null;
  }
// ------ THIS ELEMENT TYPE-SPECIFIC MEMBERS AND METHODS - END ------ //


  /**
   * Specific constructor for Mcu objects.
   * @param commercialPartNumber
   * @param parentSerie
   */
  public Mcu(String commercialPartNumber, Serie parentSerie) {
    super(commercialPartNumber, parentSerie);
  }


  /**
   * Specific constructor for Mcu objects.
   * @param commercialPartNumber
   * @param parentNameStr
   */
  protected Mcu(String commercialPartNumber, String parentNameStr) {
    super(commercialPartNumber, parentNameStr);
  }

  private Svd svd;
  protected void setSvd(Svd svd) { this.svd = svd; }

}
