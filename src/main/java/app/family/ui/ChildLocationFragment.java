/*
 * Shows one device's location on a Google map in two modes. Live mode draws the last stored record
 * with its accuracy circle, a reverse-geocoded address, the battery level and warnings. History
 * mode groups one day's records into places drawn as numbered markers and browses them with a seek
 * bar. onStart rebuilds the map fragment; once the map is ready it draws the live view and
 * registers a receiver whose sync broadcasts redraw it. A day is built off the main thread by
 * buildHistoryMarkers and drawn in HistoryLoadTask.onPostExecute, while address lookups report
 * back through a tag string that is null for live mode and a point index otherwise.
 */
package app.family.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollator.family.R;
import com.sollator.ui.HistoryNavigation;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.analytics.Analytics;
import app.cache.CachedBitmap;
import app.cache.MemoryCache;
import app.data.Child;
import app.data.DeviceConfigurationRecord;
import app.data.LocationRecord;
import app.data.model.DeviceRecord;
import app.data.model.BatteryUsageRecord;
import app.database.LocalDatabase;
import app.device.SyncManager;
import geo.GeoUtils;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.location.ReverseGeocodeTask;
import app.map.AccuracyOverlays;
import app.picker.InAppBillingDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import encoding.LocalDatabaseHelpers;
import ntp.NtpClock;

/**
 * historyMarkers and historyPoints are kept parallel: marker k on the map is drawn from point k,
 * and the seek bar adds or removes markers from the end to keep that true. geocodeTask and
 * historyTask each hold the latest started lookup or load, and the earlier one is cancelled before
 * a replacement starts. Most methods touch views created in onCreateView, so they assume the view
 * exists.
 */
public class ChildLocationFragment extends BaseFragment
implements ReverseGeocodeTask.AddressListener, HistoryNavigation.HistoryListener
{
	public static final int DEFAULT_INDEX = 0;

	/**
	 * 24 h is 86,400,000 ms; updateLocationWarning flags the last record as not reported when its
	 * time is older than NTP time minus this window.
	 */
	public static final long HISTORY_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(24);

	public long deviceId;
	public List<Marker> historyMarkers;
	/**
	 * Replaced only by a history load that is still current, and read by the seek bar, the geocode
	 * callbacks and zoomToHistory.
	 */
	public List<HistoryPoint> historyPoints;
	/**
	 * Last record drawn in live mode; refreshLocation compares it by reference to decide whether
	 * the cached address is still valid, and updateLocationWarning checks its age.
	 */
	public LocationRecord lastLocation;

	public LinearLayout historyTopLayout;
	public LinearLayout noLocationLayout;
	public LinearLayout bottomContainer;
	public RelativeLayout mapLayout;
	public LinearLayout enabledBottomLayout;
	public LinearLayout disabledBottomLayout;

	public HistoryNavigation historyNavigation;
	public BackgroundTask historyTask;
	/**
	 * Set by loadHistoryForIndex and cleared by showLiveLocation. It decides what the refresh
	 * button does, which branch refreshLocation takes, whether the seek bar reacts, and whether
	 * the bad-accuracy warning may show.
	 */
	public boolean historyMode = false;
	public MemoryCache<String, CachedBitmap> bitmapCache;

	/**
	 * Lets refreshLocation restore the map and bottom layouts only on the first refresh after a
	 * record appears.
	 */
	public boolean noLocationShown;
	/**
	 * True when the last shown point has an accuracy of 300 m or more; updateLocationWarning reads
	 * it.
	 */
	public boolean badAccuracy = false;

	public LinearLayout locationDisabledLayout;
	public TextView warningText;
	public String deviceName = null;
	/**
	 * False for iOS devices; updateLocationWarning then warns for any LocationMode other than
	 * "Always", not only "Disabled".
	 */
	public boolean backgroundLocationAllowed = true;
	/**
	 * Either "ios" or the device's OS string as stored; it is lower-cased and URL-encoded when the
	 * help link is built.
	 */
	public String deviceOs = "";

	public Activity activity;
	public Context ctx;

	public View mapView;
	public GoogleMap googleMap;

	public InAppBillingDialog premiumDialog;
	public BackgroundTask geocodeTask;
	/**
	 * Address shown in live mode. Null means a reverse geocode is needed; an error stores "-" or a
	 * latitude/longitude text instead. It survives view recreation and is re-applied in
	 * onCreateView.
	 */
	public String addressLabel = null;

	/**
	 * Posted 5 s after a refresh tap to stop the spinning icon when no sync broadcast has stopped
	 * it earlier.
	 */
	public final Runnable resetButtonRunnable = new Runnable() {
		@Override
		public void run() {
			hideRefreshAnimation();
		}
	};

	/**
	 * Created on the thread that builds the fragment and bound to that thread's looper. The same
	 * instance must be used to post and to remove resetButtonRunnable, or a pending reset cannot
	 * be cancelled.
	 */
	public final Handler handler = new Handler();

	/**
	 * Keeps the context for database and resource calls made while detached from the view. The
	 * cast throws ClassCastException if the host context is not an Activity.
	 */
	@Override
	public void onAttach(Context co) {
		super.onAttach(co);
		ctx = co;
		activity = (Activity) ctx;
	}

	/**
	 * Receives the tag given to ReverseGeocodeTask. A non-null tag is a history point index; the
	 * text is updated only if that point was built for the day still selected and is a place
	 * marker. For example, with tag "3", five points, and point 3 built for header 6 while header
	 * 6 is selected, the address is stored in the point so later seek moves reuse it.
	 */
	@Override
	public void onAddressResolved(final String addr, String localeCode) {
		if (localeCode != null)
		{
			// Every non-null tag created in this class is String.valueOf of an int index, so the
			// parse succeeds.
			int historyIndex = Integer.valueOf(localeCode);
			// A newer load may have replaced historyPoints with a shorter list, so an index from
			// an older lookup is range-checked first.
			if (historyIndex < historyPoints.size())
			{
				HistoryPoint pt = historyPoints.get(historyIndex);

				if (pt.index == historyNavigation.getHistoryHeaderIndex()) {
					if (pt.hasMarker) {
						pt.address = addr;
						addressText.setText(addr);
					}
				}
			}
		}
		else
		{
			// The live address is cached so refreshLocation and onCreateView can show it again
			// without a new lookup.
			addressLabel = addr;
			addressText.setText(addr);
		}
	}

	@Override
	public void onAddressError(String localeCode)
	{
		// "-" remains the text when the fragment is detached or the index no longer fits the
		// current list.
		addressLabel = "-";
		if (localeCode != null)
		{
			// Same index tag as onAddressResolved, but here the fallback uses the point's own
			// coordinates rather than the last stored location.
			int historyIndex = Integer.valueOf(localeCode);
			if (historyPoints != null && historyIndex < historyPoints.size())
			{
				HistoryPoint pt = historyPoints.get(historyIndex);
				// Fragment.getResources needs an attached context and throws when detached, hence
				// the isAdded check.
				if (isAdded())
					addressLabel = getResources().getString(R.string.latitude_longitude, String.valueOf(pt.latitude), String.valueOf(pt.longitude));
			}
		}
		else
		{
			// Live-mode fallback: the coordinates of the device's last stored record are formatted
			// instead of an address.
			LocationRecord lastLocation = LocalDatabase.getLastLocation(ctx, deviceId);
			if (isAdded())
				addressLabel = getResources().getString(R.string.latitude_longitude, String.valueOf(lastLocation.latitude), String.valueOf(lastLocation.longitude));
		}
		addressText.setText(addressLabel);
	}

	/**
	 * Runs one day's load on a BackgroundTask. onPreExecute shows the loading overlay,
	 * doInBackground builds the points, and onPostExecute draws them only if the same day header
	 * is still selected. All three take the lock of this task instance.
	 */
	public class HistoryLoadTask implements BackgroundTask.Callback {
		/**
		 * Header index the load was started for; compared in onPostExecute to drop results for a
		 * day no longer shown.
		 */
		public int historyIndex = 0;
		/**
		 * Date in yyyy-MM-dd form taken from the header, matched in SQL against each record's
		 * local date.
		 */
		public String historyDate;
		public HistoryLoadTask(int historyIndex, String historyDate) {
			this.historyIndex = historyIndex;
			this.historyDate = historyDate;
		}

		@Override
		public synchronized void onPreExecute() {
			// The overlay is hidden only by a load whose header is still selected, so a discarded
			// result leaves it for the newer load to hide.
			mapLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public Object doInBackground(){
			synchronized (HistoryLoadTask.this) {
				// Database queries and marker bitmap rendering both happen here, off the main
				// thread.
				return buildHistoryMarkers(ChildLocationFragment.this, historyDate, historyIndex);
			}
		}

		@Override
		public void onPostExecute(Object resultObject){
			// buildHistoryMarkers returns a List of HistoryPoint for every input, so this cast
			// holds.
			List<HistoryPoint> points = (List<HistoryPoint>)resultObject;
			synchronized (HistoryLoadTask.this) {
				// If the user switched days while this load ran, the whole result is dropped and
				// the newer load draws instead.
				if (historyNavigation.getHistoryHeaderIndex() == historyIndex) {
					mapLoadingLayout.setVisibility(View.GONE);
					// the history data is available. Add all on map
					clearMapMarkers();
					// Fresh lists are filled in the same order below, which keeps marker k matched
					// to point k.
					historyMarkers = new ArrayList<Marker>();
					historyPoints = new ArrayList<HistoryPoint>();

					enabledBottomLayout.setVisibility(View.VISIBLE);
					disabledBottomLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);

					if (points.size() > 0) {
						for (HistoryPoint pt: points) {

							historyPoints.add(pt);
							Marker marker = googleMap.addMarker(pt.options);
							historyMarkers.add(marker);
						}

						historySeekBar.setVisibility(View.VISIBLE);
						// The range 0..100 walks through the points, 101..110 pins the last point,
						// and 107 or more also zooms out to all markers. Starting at 110 shows the
						// last point with every marker in view.
						historySeekBar.setMax(110);
						historySeekBar.setProgress(110);

						// Last point
						if (historyPoints != null && historyPoints.size() > 0) {

							// The last point is the day's final place, drawn with the member photo
							// icon by buildHistoryMarkers.
							HistoryPoint pt = historyPoints.get(historyPoints.size() - 1);
							if (pt.address == null) {
								// Any earlier lookup in state 2 or 3 is cancelled before a new one
								// replaces it in geocodeTask.
								if (geocodeTask != null && (geocodeTask.state == 3 || geocodeTask.state == 2))
									geocodeTask.cancel();

								geocodeTask = new BackgroundTask();
								(geocodeTask).execute(
										new ReverseGeocodeTask(ChildLocationFragment.this, ctx, String.valueOf(historyPoints.size() - 1),
												new LatLng(pt.latitude, pt.longitude)));
							}
							else { // Address has been loaded previously. Reuse it
								addressText.setText(pt.address);
							}

							// Stored times are parsed as UTC and formatted with the user's time
							// pattern into a "from – to" label.
							String start = AppUtils.formatDate(AppUtils.parseUtcDateTime(pt.fromTime), AppUtils.getTimePattern(ctx));
							String end = AppUtils.formatDate(AppUtils.parseUtcDateTime(pt.toTime), AppUtils.getTimePattern(ctx));
							String timestampLabel = ctx.getResources().getString(R.string.from_time_to_time, start, end);
							timestampText.setText(timestampLabel);

							// Only place points carry a number, so the id badge and accuracy
							// circle are shown just for them.
							if (pt.hasMarker) {
								locationIcon.setVisibility(View.VISIBLE);
								memberIdText.setVisibility(View.VISIBLE);
								memberIdText.setText(String.valueOf(pt.id));

								removeAccuracyCircle();
								accuracyCircle = googleMap.addCircle(AccuracyOverlays.create(ctx, (int) pt.accuracy, new LatLng(pt.latitude, pt.longitude)));
							}

							// Uses the same 300 m limit as live mode in refreshLocation, which
							// updateLocationWarning then reports.
							badAccuracy = pt.accuracy >= 300;
							updateLocationWarning();
						}
						// force = true fits every marker plus the last point's accuracy radius.
						zoomToHistory(ChildLocationFragment.this, true);
					} else {
						// A day with no points hides the map and shows the disabled bottom layout
						// instead.
						enabledBottomLayout.setVisibility(View.GONE);
						disabledBottomLayout.setVisibility(View.VISIBLE);
						mapLayout.setVisibility(View.GONE);
					}
				}
			}
		}

	};

	/**
	 * One history marker. A place point has hasMarker true and a number from 1; a passing point
	 * has hasMarker false and id -1. fromTime and toTime are stored UTC strings, and index is the
	 * header index of the load that built it. The seek bar temporarily swaps the icon in options
	 * when it redraws a point.
	 */
	public class HistoryPoint {
		public MarkerOptions options;
		public String address = null;
		public boolean hasMarker = false;
		public int id = 0;
		public String fromTime = null;
		public String toTime = null;
		public double latitude = 0;
		public double longitude = 0;
		public double accuracy = 0;
		public int index = 0;

		public HistoryPoint(MarkerOptions options, String address, boolean hasMarker, int id, String fromTime, String toTime, double latitude, double longitude, double accuracy, int index) {
			this.options = options;
			this.address = address;
			this.hasMarker = hasMarker;
			this.id = id;
			this.fromTime = fromTime;
			this.toTime = toTime;
			this.latitude = latitude;
			this.longitude = longitude;
			this.accuracy = accuracy;
			this.index = index;
		}
	}

	/**
	 * Groups the selected local day's records, oldest first, into places: runs of records within
	 * 200 m of the run's first record whose gaps are at least 10 minutes. Each place becomes a
	 * numbered marker, or the member photo marker for the final one. Records that start no such
	 * run become small markers. The record just before the day sets the first place's position. It
	 * reads only fragment.ctx, deviceId and bitmap helpers, so it can run on the background
	 * thread.
	 */
	public static List<HistoryPoint> buildHistoryMarkers(ChildLocationFragment fragment, String dateString, int listIndex) {
		List<HistoryPoint> points = new ArrayList<>();
		Context context = fragment.ctx;
		long deviceId = fragment.deviceId;
		ArrayList<LocationRecord> historyRecords = LocalDatabaseHelpers.prepareList(context);
		// SQLite date(LocationTime, 'localtime') turns the stored UTC time into a device-local
		// date, so the day runs from local midnight to local midnight.
		Cursor cursor = LocalDatabase.database.query("Location", LocalDatabase.locationColumns, "DeviceId = ? AND date(LocationTime, 'localtime') = ?",
				new String[]{String.valueOf(deviceId), dateString}, null, null, "LocationTime ASC");
		while (cursor.moveToNext()) {
			historyRecords.add(LocalDatabase.readLocation(cursor));
		}
		cursor.close();
		LocalDatabase.closeDatabase();

		// Two or more records go through grouping, one record gets a single marker, and none
		// yields an empty list.
		if (historyRecords.size() > 1) {
			int historyMemberId = 0;
			LocationRecord lastPlacePoint = null;

			// Find last location point before the history.
			LocationRecord firstRecord = historyRecords.get(0);
			ArrayList<LocationRecord> records = LocalDatabaseHelpers.prepareList(fragment.ctx);
			// Descending order with a limit of 1 returns the newest record of this device before
			// the day's first one, from any earlier day.
			Cursor previousCursor = LocalDatabase.database.query("Location", LocalDatabase.locationColumns, "LocationTime < ? AND DeviceId = ?",
					new String[]{firstRecord.locationTime, String.valueOf(firstRecord.deviceId)}, null, null, "LocationTime DESC", String.valueOf(1));
			while (previousCursor.moveToNext()) {
				records.add(LocalDatabase.readLocation(previousCursor));
			}
			previousCursor.close();
			LocalDatabase.closeDatabase();
			if (records.size() > 0) {
				lastPlacePoint = records.get(0);
			}

			int groupEnd;
			// Each pass consumes records i..groupEnd and resumes at groupEnd+1. Because every pass
			// also reads the record after groupEnd as its end time, the loop stops before the last
			// index. Example with records A, B, C, D: pass 0 groups A..B, the next pass starts at
			// C.
			for (int i = 0; i < historyRecords.size() - 1; i = groupEnd + 1) {
				float[] distanceFloat = new float[2];
				double latitude = 0;
				double longitude;
				double accuracy;
				int offset;

				if (i < historyRecords.size() - 1) {
					boolean setLatLng = false;
					offset = 0;
					double startLatitude = 0;
					double startLongitude = 0;
					double latitudeSum = 0;
					double longitudeSum = 0;
					double accuracySum = 0;
					int index = i;
					int size = 0;
					// The first pair starts a place only if it is at least 10 minutes apart and
					// the second record lies within 200 m of the start. After that, each
					// 10-minute-or-longer pair adds its earlier record to the averages and each
					// shorter pair only counts in size. Grouping stops at the first record 200 m
					// or more from the start, or at the second-to-last record.
					boolean keepGrouping;

					// Group consecutive records that stay within 200 m of the first one
					do {
						LocationRecord l1 = historyRecords.get(index);
						int next = index + 1;
						LocationRecord l2 = historyRecords.get(next);
						if (!setLatLng) {
							startLatitude = l1.latitude;
							startLongitude = l1.longitude;
							setLatLng = true;
						}

						// Records reported less than 10 minutes apart
						long distance = Math.abs(AppUtils.parseDateTime(l1.locationTime) - AppUtils.parseDateTime(l2.locationTime));
						// 600,000 ms is 10 minutes; pairs closer than this in time do not add to
						// the place averages.
						boolean timeCheck = distance < 600000L;

						// Distance is always measured from the group's first record, not the
						// previous one, so drifting 150 m and then another 150 m ends the group at
						// 300 m.
						Location.distanceBetween(startLatitude, startLongitude, l2.latitude, l2.longitude, distanceFloat);

						boolean placeCheck = !timeCheck;
						if (offset == 0) {
							placeCheck = !timeCheck && distanceFloat[0] < 200.0f;
						}

						if (placeCheck) {
							offset++;
							latitudeSum += l1.latitude;
							longitudeSum += l1.longitude;
							accuracySum += l1.accuracy;
							// size counts short-gap records after the last long-gap one, so
							// resetting it here keeps only the trailing run.
							size = 0;
						}
						else {
							if (offset > 0 && distanceFloat[0] < 200.0f && next < historyRecords.size() - 1) {
								size++;
							}
						}

						// next < size - 1 keeps the final record out of every group so it can
						// serve as the end time of the last place.
						if (offset > 0 && distanceFloat[0] < 200.0f && next < historyRecords.size() - 1) {
							keepGrouping = true;
							index = next;
						}
						else {
							keepGrouping = false;
						}
					}
					while (keepGrouping);

					// Trailing short-gap records are handed back to the next pass. Example: pairs
					// long, short, short, then far leave index at i+3 and size 2, so groupEnd is
					// i+1 and the next pass starts at i+2.
					groupEnd = index - size;
					// With offset 0 these averages are NaN, but every branch below that reaches a
					// marker with offset 0 takes its position from a record instead.
					latitude = latitudeSum / offset;
					longitude = longitudeSum / offset;
					accuracy = accuracySum / offset;
				}
				else {
					offset = 0;
					accuracy = 0;
					longitude = 0;
					groupEnd = i;
				}

				// A lonely start means the first pair failed the check; the loop then ran once, so
				// groupEnd equals i.
				boolean lonely = (offset == 0);

				// A lonely interior record becomes a small marker spanning from its own time to
				// the next record's time.
				if (lonely && i != 0 && i != historyRecords.size() - 2) {
					// A lonely point. Just draw a small circle marker.
					MarkerOptions options = new MarkerOptions();
					options.position(new LatLng(historyRecords.get(groupEnd).latitude, historyRecords.get(groupEnd).longitude));
					options.icon(BitmapDescriptorFactory.fromBitmap(fragment.getHistoryIcon()));

					String startTime = historyRecords.get(groupEnd).locationTime;
					String endTime = historyRecords.get(groupEnd + 1).locationTime;
					points.add(fragment.new HistoryPoint(options, null, false, -1, startTime, endTime, historyRecords.get(groupEnd).latitude, historyRecords.get(groupEnd).longitude, historyRecords.get(groupEnd).accuracy, listIndex));
				}
				else {
					// Places are numbered 1, 2, 3 in time order; small markers do not use up a
					// number.
					historyMemberId++;
					String startTime = historyRecords.get(i).locationTime;
					int next = groupEnd + 1;
					String endTime = historyRecords.get(next).locationTime;

					// The first place spans from the day's midnight, parsed in the default zone,
					// to one minute before records[groupEnd]. If that is earlier than midnight,
					// the end is clamped to the start.
					if (i == 0) {
						// Start of the history that day
						long startDate;
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
						try {
							startDate = fmt.parse(dateString).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
							// An unparsable date leaves the start at epoch 0.
							startDate = 0;
						}
						long endDate = AppUtils.parseUtcDateTime(historyRecords.get(groupEnd).locationTime) - 60000L;
						if (endDate < startDate)
							endDate = startDate;
						 startTime = AppUtils.formatUtcDateEnglish(startDate, AppUtils.dateTimePattern);
						 endTime = AppUtils.formatUtcDateEnglish(endDate, AppUtils.dateTimePattern);
					}

					// The first place starts at the last record before this day, if there is one.
					if (i == 0) {
						// The first place is drawn where the device was before the day began; with
						// no earlier record it uses the day's first record.
						if (lastPlacePoint != null) {
							latitude = lastPlacePoint.latitude;
							longitude = lastPlacePoint.longitude;
							accuracy = lastPlacePoint.accuracy;
						}
						else {
							latitude = historyRecords.get(i).latitude;
							longitude = historyRecords.get(i).longitude;
							accuracy = historyRecords.get(i).accuracy;
						}
					}
					else if (i + offset == historyRecords.size() - 2) {
						// The last point. Last record and last point has the same location
						latitude = historyRecords.get(historyRecords.size() - 1).latitude;
						longitude = historyRecords.get(historyRecords.size() - 1).longitude;
						accuracy = historyRecords.get(historyRecords.size() - 1).accuracy;
					}

					// Last point
					if (groupEnd == historyRecords.size() - 2) {
						// The final place uses the member photo icon; every other place gets a
						// numbered bitmap cached per id.
						MarkerOptions options = new MarkerOptions();
						options.position(new LatLng(latitude, longitude));
						options.icon(BitmapDescriptorFactory.fromBitmap(fragment.getMemberMarkerBitmap()));
						points.add(fragment.new HistoryPoint(options, null, true, historyMemberId, startTime, endTime, latitude, longitude, accuracy, listIndex));
					}
					else {

						MarkerOptions options = new MarkerOptions();
						options.position(new LatLng(latitude, longitude));
						options.icon(BitmapDescriptorFactory.fromBitmap(fragment.createHistoryMarkerBitmap(historyMemberId)));
						points.add(fragment.new HistoryPoint(options, null, true, historyMemberId, startTime, endTime, latitude, longitude, accuracy, listIndex));
					}

					// Small marker at the end of the first place
					if (i == 0) {
						// After the first place, a small marker at records[groupEnd] spans to the
						// next record. In the list it sits right after place 1.
						MarkerOptions options = new MarkerOptions();
						options.position(new LatLng(historyRecords.get(groupEnd).latitude, historyRecords.get(groupEnd).longitude));
						options.icon(BitmapDescriptorFactory.fromBitmap(fragment.getHistoryIcon()));

						String placeStart = historyRecords.get(groupEnd).locationTime;
						String placeEnd = historyRecords.get(next).locationTime;
						points.add(fragment.new HistoryPoint(options, null, false, -1, placeStart, placeEnd, historyRecords.get(groupEnd).latitude, historyRecords.get(groupEnd).longitude, historyRecords.get(groupEnd).accuracy, listIndex));
					}
				}
			}
		}
		else if (historyRecords.size() > 0) {
			String startTime = historyRecords.get(0).locationTime;
			// dateStart rounds localStart down to a whole number of days since epoch. For example,
			// 129,600,000 ms (1.5 days) becomes 86,400,000. The gap between the two parses of the
			// same string is then added back.
			long localStart = AppUtils.parseUtcDateTime(startTime);
			long localEnd = AppUtils.parseDateTime(startTime);
			long dateStart = TimeUnit.DAYS.toMillis(TimeUnit.MILLISECONDS.toDays(localStart));
			startTime = AppUtils.formatUtcDateLocal(dateStart + (localEnd - localStart), AppUtils.dateTimePattern);

			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(historyRecords.get(0).latitude, historyRecords.get(0).longitude));
			options.icon(BitmapDescriptorFactory.fromBitmap(fragment.createHistoryMarkerBitmap(1)));
			// A lone record becomes place 1, ending at its own time.
			points.add(fragment.new HistoryPoint(options, null, true, 1, startTime, historyRecords.get(0).locationTime, historyRecords.get(0).latitude, historyRecords.get(0).longitude, historyRecords.get(0).accuracy, listIndex));
		}

		return points;
	}

	@Override
	public List<HistoryNavigation.HistoryHeader> loadHeaders() {
		long now = NtpClock.getInstance(ctx).readTime();
		int days = AppPreferences.getPlan(ctx).planLevel;
		ArrayList<HistoryNavigation.HistoryHeader> headers = new ArrayList<>();
		while (--days >= 0) {
			long time = now - AppUtils.dayMillis * days;
			String date = AppUtils.formatDateWithPattern(time, "yyyy-MM-dd");
			String label = AppUtils.formatDayLabel(ctx, time);
			headers.add(new HistoryNavigation.HistoryHeader(label, date));
		}
		return headers;
	}

	@Override
	public void onReachedStart() {
		if (AppPreferences.getPlan(ctx).planLevel == 4) {
			new InAppBillingDialog(ChildLocationFragment.this,  R.string.premium, R.string.history_limit_early_adopters_popup).show();
		}
		else {
			new InAppBillingDialog(ChildLocationFragment.this, R.string.premium, R.string.history_limit_popup).show();
		}
	}

	@Override
	public void onHeaderChanged() {
		// Switching day always starts a new load; stale results are dropped in HistoryLoadTask.
		loadHistoryForIndex(historyNavigation.getHistoryHeaderIndex());
	}

	/**
	 * Bounds narrower than 0.0019 degrees on both axes, about 211 m of latitude, are widened to
	 * 0.0019 degrees on each side of their center. A single-point bounds with span 0 thus becomes
	 * a 0.0038-degree box instead of zooming in to the maximum.
	 */
	public final void animateToBounds(LatLngBounds bounds, final float padding, final int durationMs) {
		// Expand bounds that are too small to zoom to
		LatLngBounds boundsToUse = bounds;
		double latSpan = boundsToUse.northeast.latitude - boundsToUse.southwest.latitude;
		double lngSpan = boundsToUse.northeast.longitude - boundsToUse.southwest.longitude;
		final double ZOOM_TO_LEVEL_19_SPAN = 0.0019;
		if (Math.abs(latSpan) < ZOOM_TO_LEVEL_19_SPAN && Math.abs(lngSpan) < ZOOM_TO_LEVEL_19_SPAN) {
			LatLng southwest = new LatLng(boundsToUse.getCenter().latitude - ZOOM_TO_LEVEL_19_SPAN, boundsToUse.getCenter().longitude - ZOOM_TO_LEVEL_19_SPAN);
			LatLng northeast = new LatLng(boundsToUse.getCenter().latitude + ZOOM_TO_LEVEL_19_SPAN, boundsToUse.getCenter().longitude + ZOOM_TO_LEVEL_19_SPAN);
			boundsToUse = new LatLngBounds(southwest, northeast);
		}

		if (isAdded()) {
			// Copied into a final local so the layout listener can use the possibly widened
			// bounds.
			final LatLngBounds boundsCopy = boundsToUse;
			try {
				// Try to zoom to it immediately
				CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsToUse, (int) padding);
				googleMap.animateCamera(update, durationMs, null);
			} catch (IllegalStateException e) {
				// The map is not laid out yet; retry after the next layout pass
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (isAdded()) {
								try {
									CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsCopy, (int) padding);
									googleMap.animateCamera(update, durationMs, null);
								} catch (IllegalStateException innerE) {
									// Wait for the map to finish loading
									googleMap.setOnMapLoadedCallback(new CameraBoundsCallback(googleMap, boundsCopy, padding, durationMs));
								}
							}
							// Removed after one pass, also when the fragment is gone.
							mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
				}
			}
		}
	}



	/**
	 * Fits the camera to history markers. force = true includes every marker and the last point's
	 * accuracy radius; force = false frames only the last marker's accuracy bounds. With no
	 * markers, it frames the last stored location.
	 */
	public static void zoomToHistory(ChildLocationFragment fragment, boolean force) {
		if (fragment.historyMarkers != null && fragment.historyMarkers.size() > 0) {
			// Because the lists are parallel, the point at the last marker's index gives the
			// accuracy of the newest drawn marker.
			double accuracy = fragment.historyPoints.get(fragment.historyMarkers.size() - 1).accuracy;

			LatLngBounds bounds;
			if (force) {
				// Include all markers, plus the accuracy radius around the last one
				LatLngBounds.Builder builder = LatLngBounds.builder();
				int i = 0;
				for (Marker pt: fragment.historyMarkers) {
					LatLng p = pt.getPosition();
					if (i == fragment.historyMarkers.size() - 1) {
						List<LatLng> cp = new ArrayList<>();
						// Four points at the accuracy distance around the last position, at angles
						// 0, 90, 180 and 270, stand in for the last marker so its circle fits on
						// screen.
						cp.add(GeoUtils.computeDestination(p, accuracy, 0));
						cp.add(GeoUtils.computeDestination(p, accuracy, 90));
						cp.add(GeoUtils.computeDestination(p, accuracy, 180));
						cp.add(GeoUtils.computeDestination(p, accuracy, 270));
						for (LatLng corner: cp)
							builder.include(corner);
					}
					else {
						builder.include(p);
					}
					i++;
				}

				bounds = builder.build();
				// History padding leaves 64 dp at the top instead of 16 dp; see setMapPadding.
				fragment.setMapPadding(true);
			}
			else {
				bounds = GeoUtils.computeBounds(fragment.historyMarkers.get(fragment.historyMarkers.size() - 1).getPosition(), fragment.historyPoints.get(fragment.historyMarkers.size() - 1).accuracy);
				fragment.setMapPadding(false);
			}

			if (fragment.isAdded()) {
				// 20 dp converted to pixels; on a density of 2.0 this is 40 px.
				float padding = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, fragment.getResources().getDisplayMetrics());

				int duration = 700;
				fragment.animateToBounds(bounds, padding, duration);
			}
		}
		else {
			LocationRecord location = LocalDatabase.getLastLocation(fragment.ctx, fragment.deviceId);
			final LatLng position = new LatLng(location.latitude, location.longitude);
			LatLngBounds bounds;

			LatLngBounds.Builder builder = LatLngBounds.builder();
			// A one-point bounds is widened by animateToBounds into a 0.0038-degree box.
			builder.include(position);
			bounds = builder.build();

			if (fragment.isAdded()) {
				float padding = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, fragment.getResources().getDisplayMetrics());

				int duration = 700;
				fragment.setMapPadding(false);
				fragment.animateToBounds(bounds, padding, duration);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is rebuilt on configuration change, so the map fragment and receiver are
		// set up again in onStart.
		setRetainInstance(false);
		bitmapCache = new MemoryCache<String, CachedBitmap>();
		if (getArguments() != null) {
			// deviceId stays 0 when no arguments were given.
			deviceId = getArguments().getLong("extra_device_id");
		}
	}

	public FloatingActionButton refreshButton;

	public LinearLayout batteryLayout;
	public TextView batteryText;
	public ImageView batteryIcon;
	public TextView warningLinkText;

	public RelativeLayout historyIndexLayout;
	public ImageView lastLocationIcon;
	public AppCompatButton historyButton;
	public SeekBar historySeekBar;
	public Circle accuracyCircle;
	public Marker currentMarker;

	public TextView addressText;
	public TextView historyTimeText;
	public ImageView locationIcon;
	public TextView memberIdText;
	public TextView timestampText;
	public LinearLayout mapLoadingLayout;
	public LinearLayout addressDetailLayout;

	/**
	 * Side padding is 16 dp; the top is 64 dp in history mode. Example at density 3.0: 48 px on
	 * the sides, and 192 px at the top in history mode.
	 */
	public final void setMapPadding(boolean historyMode) {
		if (googleMap != null) {
			Resources r = getResources();
			float top = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 64, r.getDisplayMetrics());
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
			googleMap.setPadding((int) px, (int) (historyMode ? top : px), (int) px, (int) px);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// No container, so there is nothing to show
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_child_location, container, false);

		refreshButton = (FloatingActionButton) rootView.findViewById(R.id.child_location_fab);
		// Refresh, history time, icon, id, battery and seek bar start hidden; showLiveLocation and
		// refreshLocation reveal what applies.
		refreshButton.setVisibility(View.GONE);
		historyTimeText = (TextView) rootView.findViewById(R.id.child_location_history_time_tv);
		historyTimeText.setVisibility(View.GONE);
		locationIcon = (ImageView) rootView.findViewById(R.id.child_location_iv);
		locationIcon.setVisibility(View.GONE);
		memberIdText = (TextView) rootView.findViewById(R.id.child_location_id_tv);
		memberIdText.setVisibility(View.GONE);

		batteryLayout = (LinearLayout) rootView.findViewById(R.id.child_location_battery_ll);
		batteryLayout.setVisibility(View.GONE);
		batteryText = (TextView) rootView.findViewById(R.id.child_location_battery_tv);
		batteryIcon = (ImageView) rootView.findViewById(R.id.child_location_battery_iv);

		historySeekBar = (SeekBar) rootView.findViewById(R.id.child_location_sb);
		historySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (historyPoints != null && historyPoints.size() > 0 && historyMode) {
					boolean hasOverRide = false;
					// Progress above 100 is treated as 100, and 107 or more also asks for the full
					// zoom.
					if (progress > 100) {
						if (progress >= 107) {
							hasOverRide = true;
						}
						progress = 100;
					}

					// Example: with 5 points, progress 60 gives 60 * 4 / 100 = 2 and progress 100
					// gives 4. Integer division rounds down.
					int index = progress * (historyPoints.size() - 1) / 100;

					if (historyMarkers.size() - 1 < index) {
						// Add new markers on timelines
						for (int i = historyMarkers.size(); i <= index; i++) {
							MarkerOptions options = historyPoints.get(i).options;
							BitmapDescriptor oldIcon = options.getIcon();
							BitmapDescriptor newIcon = BitmapDescriptorFactory.fromBitmap(getMemberMarkerBitmap());
							HistoryPoint pt2 = historyPoints.get(i - 1);

							removeAccuracyCircle();
							removeLastMarker();
							Marker marker2 = googleMap.addMarker(pt2.options);
							historyMarkers.add(marker2);

							// Only an intermediate target point gets the member icon and circle;
							// the last point already has the member icon from buildHistoryMarkers.
							if (i == index && historyPoints.size() > 1 && index < historyPoints.size() - 1) {
								options.icon(newIcon);
								LatLng newLatLng = new LatLng(historyPoints.get(i).latitude, historyPoints.get(i).longitude);
								removeAccuracyCircle();
								accuracyCircle = googleMap.addCircle(AccuracyOverlays.create(ctx, (int) historyPoints.get(i).accuracy, newLatLng));
							}

							Marker marker = googleMap.addMarker(options);
							historyMarkers.add(marker);
							// options belongs to the HistoryPoint, so the normal icon is put back
							// for later redraws.
							options.icon(oldIcon);
						}
					}
					else if (historyMarkers.size() - 1 > index) {
						// Remove markers from timeline
						while (historyMarkers.size() > 0 && historyMarkers.size() - 1 > index) {
							historyMarkers.get(historyMarkers.size() - 1).remove();
							historyMarkers.remove(historyMarkers.size() - 1);
							removeAccuracyCircle();
						}

						HistoryPoint pt = historyPoints.get(index);
						removeLastMarker();
						BitmapDescriptor oldIcon = pt.options.getIcon();
						pt.options.icon(BitmapDescriptorFactory.fromBitmap(getMemberMarkerBitmap()));
						Marker marker = googleMap.addMarker(pt.options);
						historyMarkers.add(marker);
						// The swapped icon is restored so the point draws normally when the thumb
						// moves past it again.
						pt.options.icon(oldIcon);

						LatLng newLatLng = new LatLng(historyPoints.get(index).latitude, historyPoints.get(index).longitude);
						accuracyCircle = googleMap.addCircle(AccuracyOverlays.create(ctx, (int) historyPoints.get(index).accuracy, newLatLng));
					}

					HistoryPoint pt = historyPoints.get(index);
					if (pt.hasMarker) {
						// A place without a cached address starts a lookup tagged with its index;
						// passing points show raw coordinates and hide the id badge.
						if (pt.address == null) {
							if (geocodeTask != null && (geocodeTask.state == 3 || geocodeTask.state == 2))
								geocodeTask.cancel();
							geocodeTask = new BackgroundTask();
							geocodeTask.execute(new ReverseGeocodeTask(ChildLocationFragment.this, ctx,
									String.valueOf(index), new LatLng(pt.latitude, pt.longitude)));
						}
						else {
							addressText.setText(pt.address);
						}
						locationIcon.setVisibility(View.VISIBLE);
						memberIdText.setVisibility(View.VISIBLE);
						memberIdText.setText(String.valueOf(pt.id));
					}
					else {
						String label = getResources().getString(R.string.latitude_longitude, String.valueOf(pt.latitude), String.valueOf(pt.longitude));
						addressText.setText(label);
						locationIcon.setVisibility(View.GONE);
						memberIdText.setVisibility(View.GONE);
					}

					// The last point always gets its accuracy circle, even when it was reached
					// through the add branch without one.
					if (index == historyPoints.size() - 1) {
						// Show accuracy around the last point
						HistoryPoint pt3 = historyPoints.get(historyPoints.size() - 1);
						removeAccuracyCircle();
						accuracyCircle = googleMap.addCircle(AccuracyOverlays.create(ctx,
								(int) pt3.accuracy, new LatLng(pt.latitude, pt3.longitude)));
					}

					String fromTime = AppUtils.formatDate(AppUtils.parseUtcDateTime(pt.fromTime), AppUtils.getTimePattern(ctx));
					String toTime = AppUtils.formatDate(AppUtils.parseUtcDateTime(pt.toTime), AppUtils.getTimePattern(ctx));

					toTime = ctx.getResources().getString(R.string.from_time_to_time, fromTime, toTime);
					timestampText.setText(toTime);

					// This text is visible only while the thumb is dragged; see
					// onStartTrackingTouch.
					historyTimeText.setText(fromTime);

					// The full fit happens only at progress 107 or more; otherwise the camera
					// follows the selected marker.
					zoomToHistory(ChildLocationFragment.this, hasOverRide);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				historyTimeText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				historyTimeText.setVisibility(View.GONE);
			}
		});

		historyIndexLayout = (RelativeLayout) rootView.findViewById(R.id.child_location_history_index_rl);
		lastLocationIcon = (ImageView) rootView.findViewById(R.id.child_location_last_location_iv);
		historySeekBar.setVisibility(View.GONE);

		historyButton = (AppCompatButton) rootView.findViewById(R.id.child_location_history_b);
		// High-density screens get 4 dp top and bottom margins on the history button.
		if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
			int height = AppUtils.dpToPx(getResources(), 4);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) historyButton.getLayoutParams();
			params.setMargins(0, height, 0, height);
			historyButton.setLayoutParams(params);
		}
		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideRefreshAnimation();
				refreshButton.setVisibility(View.VISIBLE);
				refreshButton.setImageResource(R.drawable.ic_action_cancel);

				Analytics.logEvent("Show Location History");
				// A plan level above 0 enables history; history then opens on the newest header.
				if (AppPreferences.getPlan(ctx).planLevel > 0) {

					batteryLayout.setVisibility(View.GONE);
					historyButton.setVisibility(View.GONE);
					refreshButton.setImageResource(R.drawable.ic_action_cancel);
					historySeekBar.setVisibility(View.VISIBLE);

					addressDetailLayout.setVisibility(View.VISIBLE);
					historyIndexLayout.setVisibility(View.VISIBLE);
					lastLocationIcon.setVisibility(View.GONE);
					historyNavigation.setVisibility(View.VISIBLE);
					resetHistoryNavigation(true);
					loadHistoryForIndex(historyNavigation.getHistoryHeaderIndex());
				}
				else {
					// Without history days, only premium plans get the upgrade dialog; otherwise
					// the tap just shows the cancel icon.
					if (AppPreferences.getPlan(ctx).premium) {
						premiumDialog = new InAppBillingDialog(ChildLocationFragment.this, R.string.premium, R.string.location_history_limit_no_day_popup);
						premiumDialog.show();
					}
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In history mode this button means cancel: it returns to the live view and
				// redraws it.
				if (historyMode) {
					showLiveLocation();
					refreshLocation();
				}
				else {
					// Removing the pending reset first means a repeated tap restarts the 5 s
					// window instead of stopping early.
					handler.removeCallbacks(resetButtonRunnable);

					refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.loading_circle_shape));
					Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.circular_rotation);
					rotation.setRepeatCount(Animation.INFINITE);
					rotation.setInterpolator(new LinearInterpolator());
					rotation.setDuration(400);
					refreshButton.startAnimation(rotation);
					// The spinner runs at 400 ms per turn until a sync broadcast arrives or 5000
					// ms pass.
					handler.postDelayed(resetButtonRunnable, 5000);

					SyncManager.requestLocationIfStale(getContext());
				}
			}
		});

		historyNavigation = (HistoryNavigation) rootView.findViewById(R.id.child_location_hn);
		historyNavigation.setListener(this);
		historyNavigation.setGoogleAnalyticsLog("Navigate Location History");

		addressText = (TextView) rootView.findViewById(R.id.child_location_tv);
		// Restores an address resolved before the view was recreated.
		if (addressLabel != null)
			addressText.setText(addressLabel);

		timestampText = (TextView) rootView.findViewById(R.id.child_location_timestamp_tv);

		mapLoadingLayout = (LinearLayout) rootView.findViewById(R.id.child_location_map_loading_layout);
		mapLoadingLayout.setVisibility(View.GONE);

		addressDetailLayout = (LinearLayout) rootView.findViewById(R.id.child_location_address_detail_ll);
		locationDisabledLayout = (LinearLayout) rootView.findViewById(R.id.child_location_disabled_ll);


		warningText = (TextView) rootView.findViewById(R.id.child_location_disabled_tv);
		warningLinkText = (TextView) rootView.findViewById(R.id.child_location_warning_link_tv);
		// The member name feeds both warning texts; it stays null when no member matches the
		// device.
		Child member = LocalDatabase.getMemberByDeviceId(deviceId, ctx);
		if (member != null) {
			deviceName = member.name;
			warningText.setText(getResources().getString(R.string.location_warning, member.name));
		}

		DeviceRecord item = LocalDatabase.getDevice(getContext(), deviceId);
		if (item != null) {
			// An "iOS" device, compared without case, is marked as lacking background location and
			// gets the "ios" link segment.
			if (item.os.equalsIgnoreCase("iOS")) {
				backgroundLocationAllowed = false;
				deviceOs = "ios";
			}
			else
				deviceOs = item.os;
		}

		noLocationLayout = (LinearLayout) rootView.findViewById(R.id.child_location_no_location_ll);
		bottomContainer = (LinearLayout) rootView.findViewById(R.id.child_location_bottom_container_ll);
		historyTopLayout = (LinearLayout) rootView.findViewById(R.id.child_location_history_top_ll);
		mapLayout = (RelativeLayout) rootView.findViewById(R.id.child_location_map_rl);
		disabledBottomLayout = (LinearLayout) rootView.findViewById(R.id.child_location_bottom_container_disabled_ll);
		enabledBottomLayout = (LinearLayout) rootView.findViewById(R.id.child_location_bottom_container_enabled_ll);

		return rootView;
	}



	@Override
	public void onStart() {
		super.onStart();
		// Manually create a map fragment, in place of the one an earlier start added
		FragmentManager fm = getSupportChildFragmentManager();
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		FragmentTransaction ft = fm.beginTransaction();
		// A new map fragment replaces any earlier one on every start, and onDestroyView removes it
		// again.
		ft.replace(R.id.child_location_map_linearlayout, mapFragment, "MapFragment");
		ft.commit();
		// Executing now makes the map fragment's view available to getView below.
		fm.executePendingTransactions();

		// Every start resets the screen to live mode.
		showLiveLocation();

		mapView = mapFragment.getView();
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				setMapPadding(false);
				// The cached member marker is dropped so the photo is rendered again from current
				// data.
				bitmapCache.cache.remove("member_marker_bitmap_cache_key");
				refreshLocation();
				updateLocationWarning();

				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
				IntentFilter filter = new IntentFilter();
				filter.addAction("initial_sync_done");
				filter.addAction("location_synchronized");
				filter.addAction("device_configuration_synchronized");
				filter.addAction("member_synchronized");
				filter.addAction("battery_usage_synchronized");
				// The receiver is registered once the map is ready, and only once across restarts.
				// onDestroyView unregisters it.
				lbm.unregisterReceiver(syncReceiver);
				lbm.registerReceiver(syncReceiver, filter);
			}
		});
	}

	// Removes the accuracy overlay from the map
	public final void removeAccuracyCircle() {
		if (accuracyCircle != null) {
			accuracyCircle.remove();
		}
		accuracyCircle = null;
	}

	/**
	 * Switches the controls back to live mode but leaves history markers on the map;
	 * refreshLocation clears them.
	 */
	public void showLiveLocation() {
		historyMode = false;
		historyNavigation.setVisibility(View.GONE);
		historyButton.setVisibility(View.VISIBLE);

		boolean isLocationSaved = LocalDatabase.getLastLocation(ctx, deviceId) != null;

		if (!isLocationSaved) {
			// Without any stored location there is nothing to refresh, so the button stays hidden.
			refreshButton.setVisibility(View.GONE);
		}
		else {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setImageResource(android.R.drawable.stat_notify_sync);
		}

		addressDetailLayout.setVisibility(View.VISIBLE);
		locationIcon.setVisibility(View.GONE);

		memberIdText.setVisibility(View.GONE);
		historyIndexLayout.setVisibility(View.GONE);
		lastLocationIcon.setVisibility(View.VISIBLE);
		historySeekBar.setVisibility(View.GONE);
	}

	public void hideRefreshAnimation() {
		// refreshButton is null before onCreateView runs, and that case is skipped.
		ImageButton button = refreshButton;
		if (button != null) {
			button.clearAnimation();
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setImageResource(android.R.drawable.stat_notify_sync);
		}
	}

	/**
	 * Reloads the day headers; scroll = true also moves the navigation to the newest one.
	 */
	public final void resetHistoryNavigation(boolean scroll) {
		historyNavigation.refreshHeaders();
		if (scroll) {
			historyNavigation.showLatestHeader(getContext());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending lookups and loads are cancelled so no callback draws into a paused screen.
		if (geocodeTask != null)
			geocodeTask.cancel();

		if (historyTask != null)
			historyTask.cancel();
	}

	/**
	 * Enters history mode even when the map is not ready; the load itself starts only once
	 * googleMap exists. Any address lookup is cancelled, and any earlier load is replaced.
	 */
	public final void loadHistoryForIndex(int tabIndex) {
		historyMode = true;
		if (geocodeTask != null)
			geocodeTask.cancel();

		if (googleMap != null) {
			if (historyTask != null)
				historyTask.cancel();

			historyTask = new BackgroundTask();
			// tabIndex must be a valid index into the navigation's header list.
			HistoryNavigation.HistoryHeader header = (HistoryNavigation.HistoryHeader) historyNavigation.getHistoryHeaderList().get(tabIndex);
			(historyTask).execute(new HistoryLoadTask(tabIndex, header.date));
		}
	}

	public void refreshLocation() {
		LocationRecord location;
		// Handle empty case
		location = LocalDatabase.getLastLocation(ctx, deviceId);
		// No stored location hides the map and bottom area and shows the empty layout.
		if (location == null) {
			noLocationShown = true;
			noLocationLayout.setVisibility(View.VISIBLE);
			bottomContainer.setVisibility(View.GONE);
			mapLayout.setVisibility(View.GONE);
		}
		else {
			if (noLocationShown) {
				noLocationShown = false;
				noLocationLayout.setVisibility(View.GONE);
				bottomContainer.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.VISIBLE);
			}

			// We have location so we can display
			if (!historyMode) {
				enabledBottomLayout.setVisibility(View.VISIBLE);
				disabledBottomLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.VISIBLE);

				// Current position
				clearMapMarkers();
				LocationRecord newLocation = LocalDatabase.getLastLocation(ctx, deviceId);
				// A reference comparison: when a different record object comes back, the cached
				// address is dropped and a new lookup runs below.
				if (newLocation != lastLocation) {
					lastLocation = newLocation;
					addressLabel = null;
				}
				if (lastLocation != null) {
					if (isAdded()) {
						String date = LocalDatabase.getLastLocation(ctx, deviceId).locationTime;
						// Shows the record's age relative to NTP time rather than the device
						// clock.
						String time = AppUtils.formatTimeAgo(ctx, AppUtils.parseUtcDateTime(date), NtpClock.getInstance(ctx).readTime());
						String message = getResources().getString(R.string.location_reported, time);
						timestampText.setText(message);
					}
					if (googleMap != null) {
						LatLng lastLatLng = new LatLng(lastLocation.latitude, lastLocation.longitude);
						MarkerOptions options = new MarkerOptions();
						options.position(lastLatLng);
						options.icon(BitmapDescriptorFactory.fromBitmap(getMemberMarkerBitmap()));
						Marker posMarker = googleMap.addMarker(options);
						currentMarker = posMarker;

						if (posMarker != null) {
							LatLng markerPosition = new LatLng(posMarker.getPosition().latitude, currentMarker.getPosition().longitude);

							if (isAdded()) {
								LatLngBounds lastBounds = GeoUtils.computeBounds(markerPosition, lastLocation.accuracy);
								setMapPadding(false);
								// The camera moves in 200 ms to the bounds around the marker and
								// its accuracy radius.
								animateToBounds(lastBounds, TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 200);
							}
						}

						accuracyCircle = googleMap.addCircle(AccuracyOverlays.create(ctx, (int) lastLocation.accuracy, lastLatLng));
						// Accuracy of 300 m or more shows the bad-accuracy warning, which applies
						// only in live mode.
						badAccuracy = lastLocation.accuracy >= 300;
						updateLocationWarning();
					}
				}

				// The address is reused when cached; otherwise a lookup tagged null is started,
				// which marks its result as live.
				if (addressLabel != null)
					addressText.setText(addressLabel);
				else
				if (lastLocation != null) {

					if (geocodeTask != null && (geocodeTask.state == 3 || geocodeTask.state == 2))
						geocodeTask.cancel();

					LatLng newLatLng = new LatLng(lastLocation.latitude, lastLocation.longitude);
					geocodeTask = new BackgroundTask();
					geocodeTask.execute(new ReverseGeocodeTask(ChildLocationFragment.this, ctx, null,  newLatLng));
				}

				// Battery is shown only in live mode; the history button hides it.
				updateBatteryUsage();
			}
			else {
				resetHistoryNavigation(false);
				if (AppPreferences.isInitialSyncDone(getContext())) {
					// Reload the history when the last day is selected
					if (historyNavigation.getHistoryHeaderIndex() == historyNavigation.getHistoryHeaderList().size() - 1) {
						resetHistoryNavigation(false);
						loadHistoryForIndex(historyNavigation.getHistoryHeaderIndex());
					}
				}
				else {
					// Reload the history when the first day is selected
					if (historyNavigation.getHistoryHeaderIndex() == 0) {
						resetHistoryNavigation(false);
						loadHistoryForIndex(historyNavigation.getHistoryHeaderIndex());
					}
				}
			}
		}
	}

	public final void showDisabledWarning() {
		locationDisabledLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyTopLayout.getLayoutParams();
		// While a warning shows, the top area takes weight .55; the no-warning branch of
		// updateLocationWarning sets it back to .7.
		params.weight = .55f;
		historyTopLayout.setLayoutParams(params);
	}

	public final void updateBatteryUsage() {
		LocalDatabase.openDatabase(ctx);
		// Reads the device's first BatteryUsage row; the columns are read by position in the order
		// of batteryUsageColumns.
		Cursor cursor = LocalDatabase.database.query("BatteryUsage", LocalDatabase.batteryUsageColumns, "DeviceId= ? ",
				new String[]{String.valueOf(deviceId)}, null, null, null);
		BatteryUsageRecord batteryUsage;
		if (cursor.moveToFirst()) {
			batteryUsage = new BatteryUsageRecord();
			batteryUsage.id = cursor.getLong(0);
			batteryUsage.deviceId = cursor.getLong(1);
			batteryUsage.creationTime = cursor.getString(2);
			batteryUsage.localTime = cursor.getString(3);
			batteryUsage.value = cursor.getInt(4);
			batteryUsage.charging = cursor.getInt(5) == 1;
			if (!cursor.isNull(6)) {
				// The charging rate is stored as text and parsed, and the rate and interval are
				// read only when not NULL.
				batteryUsage.chargingRatePerMinute = Float.valueOf(cursor.getString(6));
			}
			if (!cursor.isNull(7)) {
				batteryUsage.interval = cursor.getLong(7);
			}
		}
		else {
			batteryUsage = null;
		}
		cursor.close();
		LocalDatabase.closeDatabase();

		if (batteryUsage != null) {
			batteryLayout.setVisibility(View.VISIBLE);

			int batteryPercentage = batteryUsage.value;
			boolean charging = batteryUsage.charging;
			int iconResId = R.drawable.battery_discharging_25;
			// The icon level is chosen by the first threshold exceeded: above 90 is 100, above 65
			// is 75, above 40 is 50, above 15 is 25, else 0. Example: 66 shows the 75 icon, 65 the
			// 50 icon, and 15 the 0 icon in the warning color.
			if (batteryPercentage > 90) {
				iconResId = charging ? R.drawable.battery_charging_100 : R.drawable.battery_discharging_100;
				batteryIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.ok));
			}
			else
			if (batteryPercentage > 65) {
				iconResId = charging ? R.drawable.battery_charging_75 : R.drawable.battery_discharging_75;
				batteryIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.greyText));
			}
			else
			if (batteryPercentage > 40) {
				iconResId = charging ? R.drawable.battery_charging_50 : R.drawable.battery_discharging_50;
				batteryIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.greyText));
			}
			else
			if (batteryPercentage > 15) {
				iconResId = charging ? R.drawable.battery_charging_25 : R.drawable.battery_discharging_25;
				batteryIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.greyText));
			}
			else {
				iconResId = charging ? R.drawable.battery_charging_0 : R.drawable.battery_discharging_0;
				batteryIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.warning));
			}

			batteryIcon.setImageResource(iconResId);
			// The percent sign is appended before String.valueOf, so the string is passed through
			// unchanged.
			batteryText.setText(String.valueOf(batteryUsage.value + "%"));
		}
		else {
			batteryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most one warning, checked in order: location disabled or not "Always" on iOS; no
	 * report within 24 h while online; poor accuracy in live mode. If none applies, the warning
	 * area is hidden.
	 */
	public final void updateLocationWarning() {
		DeviceConfigurationRecord config = LocalDatabase.getDeviceConfiguration(ctx, deviceId, "LocationMode");
		// With no LocationMode record, this check is skipped and the later ones decide.
		if (config != null && (config.value.equalsIgnoreCase("Disabled") || (!backgroundLocationAllowed && !config.value.equalsIgnoreCase("Always")))) {
			warningText.setText(getResources().getString(R.string.location_warning, deviceName));
			warningLinkText.setVisibility(View.GONE);
			warningText.setVisibility(View.VISIBLE);
			showDisabledWarning();
		}
		else
		if (lastLocation != null && AppUtils.parseUtcDateTime(lastLocation.locationTime) < NtpClock.getInstance(ctx).readTime() - HISTORY_WINDOW_MILLIS &&
				AppUtils.isNetworkConnected(ctx)) {
			// The text is shown as HTML, so the name must be escaped
			String safeName = deviceName != null ? TextUtils.htmlEncode(deviceName) : null;
			// The name is HTML-escaped because Html.fromHtml interprets markup in the combined
			// text.
			String warning = getString(R.string.location_not_reported_since_x_time, safeName, safeName);
			String clickHere = getString(R.string.click_here_to_resolve_it);
			// The OS string is lower-cased and URL-encoded before it becomes a path segment of the
			// link.
			clickHere = "<br/><a href=\"https://familyapp.example/faq/configure/" + Uri.encode(deviceOs.toLowerCase()) + "\">" + clickHere + "</a>";

			warningText.setVisibility(View.GONE);
			warningLinkText.setText(Html.fromHtml(warning + clickHere));
			// LinkMovementMethod makes the anchor in the HTML text tappable.
			warningLinkText.setMovementMethod(LinkMovementMethod.getInstance());
			warningLinkText.setVisibility(View.VISIBLE);
			showDisabledWarning();
		}
		else
		if (badAccuracy && !historyMode) {
			warningText.setVisibility(View.GONE);
			warningLinkText.setVisibility(View.VISIBLE);
			warningLinkText.setText(R.string.location_bad_accuracy_warning);
			warningLinkText.setMovementMethod(LinkMovementMethod.getInstance());
			showDisabledWarning();
		}
		else {
			// No warning applies: the warning layout is hidden and the top area gets weight .7
			// again.
			locationDisabledLayout.setVisibility(View.GONE);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyTopLayout.getLayoutParams();
			params.weight = .7f;
			historyTopLayout.setLayoutParams(params);
		}
	}

	/**
	 * Registered in onMapReady and unregistered in onDestroyView. Location and member broadcasts
	 * redraw the whole view, while configuration and battery broadcasts update only their own
	 * part.
	 */
	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("initial_sync_done")) {
				refreshLocation();
			}
			else
			if (intent.getAction().equals("location_synchronized")) {
				refreshLocation();
			}
			else if (intent.getAction().equals("device_configuration_synchronized")) {
				// Location mode may have changed
				updateLocationWarning();
			}
			else if (intent.getAction().equals("member_synchronized")) {
				// The member may have a new photo
				bitmapCache.cache.remove("member_marker_bitmap_cache_key");
				refreshLocation();
			}
			else if (intent.getAction().equals("battery_usage_synchronized")) {
				updateBatteryUsage();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FragmentManager fm = getSupportChildFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.child_location_map_linearlayout);
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
		fm.executePendingTransactions();
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(syncReceiver);

		// Clears any spinner still running and puts the sync icon back.
		hideRefreshAnimation();
	}

	/**
	 * The list must be non-empty; the marker is removed from both the map and the list.
	 */
	public final void removeLastMarker() {
		historyMarkers.get(historyMarkers.size() - 1).remove();
		historyMarkers.remove(historyMarkers.size() - 1);
	}

	/**
	 * Renders a numbered place badge from a layout into a bitmap, cached per id, so place 3 is
	 * rendered once per cache.
	 */
	public final Bitmap createHistoryMarkerBitmap(int id) {
		CachedBitmap entry = bitmapCache.get("big_marker_bitmap_cache_key" + id);
		Bitmap bitmap;
		if (entry == null) {
			View iconView = View.inflate(ctx, R.layout.custom_history_big_marker, null);
			TextView name = (TextView) iconView.findViewById(R.id.history_marker_name);
			name.setText(String.valueOf(id));
			bitmap = AppUtils.captureView(ctx, iconView);
			entry = new CachedBitmap(bitmap);
			bitmapCache.put("big_marker_bitmap_cache_key" + id, entry);
		}
		else
			bitmap = entry.bitmap;

		return bitmap;
	}

	/**
	 * Renders the member photo as an oval. Without a photo, it uses a white oval tinted with the
	 * primary color. The matching member must exist. The result is cached under one key that
	 * onMapReady and member syncs clear.
	 */
	public final Bitmap getMemberMarkerBitmap() {
		CachedBitmap entry = bitmapCache.cache.get("member_marker_bitmap_cache_key");
		Bitmap bitmap;
		if (entry == null) {
			View iconView = View.inflate(ctx, R.layout.custom_member_marker, null);
			Child m = LocalDatabase.getMemberByDeviceId(deviceId, ctx);
			RoundedImageView iv = (RoundedImageView) iconView.findViewById(R.id.marker_image);
			iv.setColorFilter(ResourcesCompat.getColor(ctx.getResources(), R.color.colorPrimary, null));
			if (m.image != null) {
				iv.clearColorFilter();
				iv.setImageDrawable(AppUtils.decodeDrawable(activity, m.image));
				iv.setOval(true);
			}
			else {
				iv.mutateBackground(true);
				iv.setOval(true);
				iv.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			bitmap = AppUtils.captureView(ctx, iconView);
			entry = new CachedBitmap(bitmap);
			// The entry is stored only if the key is still empty, so the first cached bitmap is
			// kept.
			if (bitmapCache.cache.get("member_marker_bitmap_cache_key") == null)
				bitmapCache.cache.put("member_marker_bitmap_cache_key", entry);
		}
		else
			bitmap = entry.bitmap;

		return bitmap;
	}

	/**
	 * Renders the small passing-point icon once and caches it under its own key.
	 */
	public final Bitmap getHistoryIcon() {
		CachedBitmap entry = bitmapCache.cache.get("small_marker_bitmap_cache_key");
		Bitmap bitmap;
		if (entry == null) {
			View iconView = View.inflate(ctx, R.layout.custom_history_small_marker, null);
			bitmap = AppUtils.captureView(ctx, iconView);

			entry = new CachedBitmap(bitmap);
			if (bitmapCache.cache.get("small_marker_bitmap_cache_key") == null)
				bitmapCache.cache.put("small_marker_bitmap_cache_key", entry);
		}
		else
			bitmap = entry.bitmap;

		return bitmap;
	}

	/**
	 * Removes markers from the map but leaves historyMarkers filled, so callers either replace the
	 * list or redraw from it.
	 */
	public final void clearMapMarkers() {
		if (historyMarkers != null) {
			for (Marker marker: historyMarkers)
				marker.remove();
		}
		if (currentMarker != null) {
			currentMarker.remove();
		}
		removeAccuracyCircle();
	}

	@Override
	public String getScreenName() {
		return "ChildLocationFragment";
	}
}
