package unnamed;

/**
 * Stand-in for the ad SDK's holder of its session object (the SDK itself is
 * not available). Both fields point at the SDK object that was built last.
 */
final class LicenseChecker {

    static VSERV_BCI_CLASS_000 gameEngine;

    static VSERV_BCI_CLASS_000 sdk;
}
