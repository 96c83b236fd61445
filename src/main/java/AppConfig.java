/*
 * Shared, mutable static settings read elsewhere: studio and app details, connection timeouts and
 * the Bluetooth service identifier.
 */
import javax.bluetooth.UUID;

public final class AppConfig {

  public static String companyName = "Example Studio";
  public static String aboutText;
  public static String websiteUrl = "http://studio.example";
  public static String appVersion;
  public static int    versionCode;

  public static int connectTimeout = 3000;
  public static int readTimeout = 5000;
  public static int writeTimeout = 3000;
  
  /**
   * The false flag builds a full 128-bit UUID from the 32 hex digits.
   */
  public static UUID serviceUuid = new UUID( "824065f8e0e540df8769e39b84b0e449", false );
}
