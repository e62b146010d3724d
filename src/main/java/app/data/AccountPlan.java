/*
 * Holds the plan's limits and switches: most flags start true, maxWaypoints starts at 1, and every
 * other count starts at 0.
 */
package app.data;

/**
 * The account's plan and what it allows: history days per kind, limits and whether premium is
 * needed or can be bought (premium: the premium offer applies, so limited screens show it). A new
 * account has the free plan.
 */
public class AccountPlan {
    public boolean premium = true;
    public boolean premiumRequired = true;
    public boolean canUpgrade = true;
    public boolean upgradeAvailable = true;
    /**
     * The only switch that starts false.
     */
    public boolean canLoadEarlierHistory;
    public boolean showLimitPopup = true;
    /** Days of location history (4 marks the early-adopter plan). */
    public int planLevel;
    public int historyDays;
    public int count;
    public int appUseLimit;
    public int webHistoryLimit;
    public int callLogLimit;
    public int limit;
    public int maxWaypoints = 1;
    public int appUseDays;
    public int callLogDays;
    public int webDays;
}
