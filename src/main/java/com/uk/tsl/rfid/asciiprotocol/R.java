package com.uk.tsl.rfid.asciiprotocol;

/**
 * Convenience class for accessing source asset resources.
 */
public final class R {

  /**
   * The drawable resources in this project
   */
  public static final class drawable {

    /**
     * Application logo
     */
    public static final int ic_launcher = 0x7f070085;

    private drawable() {
      // Should not be instantiated
    }
  }

  /**
   * The string resources available in this project
   */
  public static final class string {

    /**
     * The name of the application
     */
    public static final int app_name = 0x7f0f0036;

    private string() {
      // Should not be instantiated
    }
  }

  /**
   * The style resources available in this project
   */
  public static final class style {

    /**
     * The base theme for the application
     */
    public static final int AppBaseTheme = 0x7f100005;

    /**
     * The default application theme
     */
    public static final int AppTheme = 0x7f100006;

    private style() {
      // Should not be instantiated
    }
  }

  private R() {
    // Do not instantiate this class
  }
}
