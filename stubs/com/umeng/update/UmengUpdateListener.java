package com.umeng.update;

/**
 * Stand-in for Umeng's update listener (no registry serves Umeng): told the update check's status,
 * 0 for an update, 1 for none, 2 for no Wi-Fi, 3 for a timeout.
 */
public interface UmengUpdateListener {
    void a(int updateStatus, UpdateResponse updateInfo);
}
