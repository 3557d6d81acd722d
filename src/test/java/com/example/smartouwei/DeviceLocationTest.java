package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.callatix.smasterFitment.utl.BaseVolume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import gicisy.aromehomes.R;
import standin.LocationServer;

/** The control screen asks the cloud where its device is and shows the city, or "--". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class DeviceLocationTest {
	private static final String A1 = "ACCF23000001", B1 = "ACCF23000002";
	private final AppHarness app = new AppHarness();
	private LocationServer cloud;
	private DeviceListActivity list;

	@Before
	public void start() throws Exception {
		app.startDiffusers(A1 + ":A", B1 + ":A");
		cloud = new LocationServer(0);
		BaseVolume.CLOUD_URL = cloud.url();
		// A stale address that the screen shows until the cloud answers.
		MainActivity.strNowAddress = "广州市";
		list = app.startMain();
		// The LAN scan adds both diffusers with the device ids they give.
		list.findViewById(R.id.imgLanScan).performClick();
		assertTrue(runUntil(() -> listed(list, A1) != null && listed(list, A1).getOnLine() == 1
				&& listed(list, B1) != null && listed(list, B1).getOnLine() == 1, 5000));
		Map<String, String> where = new HashMap<>();
		where.put("lon", "113.93");
		where.put("lat", "22.53");
		where.put("update_time", "1700000000000");
		where.put("country", "中国");
		where.put("province", "广东省");
		where.put("city", "深圳市");
		where.put("district", "南山区");
		cloud.put(BaseVolume.PRODUCTID, listed(list, A1).getXDevice().getDeviceId(), where);
	}

	@After
	public void stop() {
		app.stop();
		cloud.stop();
		MainActivity.strNowAddress = "--";
	}

	/** Opens the control screen of the device from the list; the address once the cloud's answer changed it. */
	private String shownAddress(String mac) {
		clickDevice(list, mac, false);
		assertTrue(runUntil(() -> shadowOf(list.getApplication()).peekNextStartedActivity() != null, 3000));
		TextView address = startNext(DeviceControlActivity.class).findViewById(R.id.tvDiZhi);
		runUntil(() -> !address.getText().toString().equals("guangzhou"), 5000);
		return address.getText().toString();
	}

	@Test
	public void showsTheStoredCityInPinyin() {
		assertEquals("shenzhen", shownAddress(A1));
	}

	@Test
	public void showsDashesForAnUnknownDeviceOrADownServer() {
		assertEquals("--", shownAddress(B1));
		cloud.stop();
		assertEquals("--", shownAddress(A1));
	}
}
