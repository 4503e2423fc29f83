package com.zalbevex.androidlib.download;

/**
 * Called after each stored status change, with the same 0 to 3 codes as getPackageStatus.
 */
public interface PackageStatusListener {
    /**
     * @param status see PackageDownloader
     */
    public void onPackageStatusChanged(String name, int status);
}
