package com.jalvivia.common.model;

import java.util.List;

/**
 * Represents a redeemable code in the JalviVia plugin.
 */
public class RedeemCode {

    private final String code;
    private final int maxGlobalUses;
    private int currentGlobalUses;
    private final int maxUsesPerPlayer;
    /**
     * -1 means the code never expires, and only that value is treated as "never".
     */
    private final long expiryTime; // Unix timestamp in milliseconds, -1 means never expires
    private final String permission; // Empty string means no permission required
    private final List<String> commands;

    public RedeemCode(String code, int maxGlobalUses, int currentGlobalUses, int maxUsesPerPlayer, long expiryTime, String permission, List<String> commands) {
        this.code = code;
        this.maxGlobalUses = maxGlobalUses;
        this.currentGlobalUses = currentGlobalUses;
        this.maxUsesPerPlayer = maxUsesPerPlayer;
        this.expiryTime = expiryTime;
        this.permission = permission;
        this.commands = commands;
    }

    public String getCode() {
        return code;
    }

    public int getMaxGlobalUses() {
        return maxGlobalUses;
    }

    public int getCurrentGlobalUses() {
        return currentGlobalUses;
    }

    /**
     * This overwrites the use count with no bounds check.
     */
    public void setCurrentGlobalUses(int currentGlobalUses) {
        this.currentGlobalUses = currentGlobalUses;
    }

    /**
     * This only updates this object; nothing is saved by it.
     */
    public void incrementUses() {
        this.currentGlobalUses++;
    }

    public int getMaxUsesPerPlayer() {
        return maxUsesPerPlayer;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getPermission() {
        return permission;
    }

    public List<String> getCommands() {
        return commands;
    }

    /**
     * Checks if this code is expired based on current time.
     *
     * @return true if expired, false otherwise
     */
    public boolean isExpired() {
        // Expiry is strict: the code still works at exactly expiryTime.
        return expiryTime != -1 && System.currentTimeMillis() > expiryTime;
    }

    /**
     * Checks if this code has reached its global usage limit.
     *
     * @return true if global limit reached, false otherwise
     */
    public boolean isGlobalLimitReached() {
        // A max of zero or less means no limit, so this then always returns false.
        return maxGlobalUses > 0 && currentGlobalUses >= maxGlobalUses;
    }

    /**
     * Checks if this code requires a permission.
     *
     * @return true if permission is non-empty
     */
    public boolean hasPermissionRequirement() {
        // A permission that is null or only whitespace means no permission is required.
        return permission != null && !permission.trim().isEmpty();
    }
}
