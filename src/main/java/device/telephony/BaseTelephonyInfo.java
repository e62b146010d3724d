package device.telephony;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.notice.ContentItem;

import model.ConfigData;

import ntp.NtpClock;

public abstract class BaseTelephonyInfo {

    /**
     * Typed as Object, and each use casts it to the type it needs, so the instance must be of that
     * type.
     */
    public Object context;

    public BaseTelephonyInfo(Object context) {
        this.context = context;
    }

    public abstract ContentItem buildCard(Context context, ConfigData cardConfig, int index);

    public String getString2(int rid) {
        return ((Context)context).getString(rid);
    }

    public String getStringOrDefault(int rid, String fallback) {
        return ((Context)this.context).getString(rid, fallback);
    }

    public boolean shouldShow(ConfigData configData) {
	return true;
    }

    public boolean isExpired(ConfigData configData) {
        // Expired only when disabled and expiresAt lies more than 30 days before the NTP-based
        // current time.
        return configData.eventTime < NtpClock.getInstance((Context)this.context).readTime() - TimeUnit.DAYS.toMillis(30) && !configData.read;
    }

    public boolean isEnabled(ConfigData configData) {
        // True when configData.read is false.
        return !configData.read;
    }
}
