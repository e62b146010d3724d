/*
 * Updates the owner WebBlockFragment first: removes the domain, rebuilds items and redraws the
 * adapter so the row disappears at once. Only then is WebDomainsBlockedTask started with the
 * owner, after the removal has been made.
 */
package app.family.ui;

import app.location.BackgroundTask;

/**
 * Removes a blocked domain from the list on screen, then sends the remaining domains.
 */
public class DomainSwitchRunnable implements Runnable {
    public final WebBlockFragment owner;
    public final String domain;

    public DomainSwitchRunnable(WebBlockFragment owner, String domain) {
        this.owner = owner;
        this.domain = domain;
    }

    @Override
    public void run() {
        owner.blockedDomains.remove(domain);
        owner.buildItemList();
        owner.adapter.rows = owner.items;
        owner.adapter.notifyDataSetChanged();
        new BackgroundTask().execute(new WebDomainsBlockedTask(owner));
    }
}
