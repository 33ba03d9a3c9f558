/*
 * Runs a ping test against an IPv4 address, typed into four fields or picked from known printers
 * and devices, and shows each reply and a colored summary in a scrolling log. startPing checks the
 * fields, builds the address and starts runPing on a new thread. runPing calls the system ping
 * binary once per round, parses the reply time, and posts log updates to the activity's handler.
 * The volatile running flag and the pingThread reference are shared between the UI thread and the
 * worker. Clearing running stops further rounds, and replacing pingThread makes an older worker
 * stop and drop its pending updates.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class PingDeviceFragment extends AbstractSettingsFragment implements Constants {
	/**
	 * Written on the UI thread and read by the worker on each round; volatile so a stop is seen
	 * without locking.
	 */
	private volatile boolean running = false;
	/**
	 * The current worker. Each worker compares itself to this field to tell whether a newer ping
	 * has replaced it.
	 */
	private volatile Thread pingThread;
	/**
	 * Backs the spinner, and the selection listener reads it by position.
	 */
	private List addresses;

	@BindView(R.id.edittext_printer_ip1)
	EditText ip1;

	@BindView(R.id.edittext_printer_ip2)
	EditText ip2;

	@BindView(R.id.edittext_printer_ip3)
	EditText ip3;

	@BindView(R.id.edittext_printer_ip4)
	EditText ip4;

	@BindView(R.id.start)
	Button start;

	@BindView(R.id.logs)
	TextView logs;

	@BindView(R.id.scrollView)
	ScrollView scrollView;

	@BindView(R.id.test_connection)
	CheckBox networkTest;

	@BindView(R.id.devices_ip)
	Spinner devicesIp;

	/**
	 * Collects printer addresses first, then device addresses, keeping only values with exactly
	 * four dot-separated parts. Duplicates are kept.
	 */
	private List loadAddresses() {
		final List<Printer> printers = PBLPrinterUtils.getNetworkPrinters(getApp());
		List addresses = new ArrayList<String>();
		for (Printer printer : printers) {
			if (printer.getDeviceAddress() != null && printer.getDeviceAddress().split("\\.").length == 4) {
				addresses.add(printer.getDeviceAddress());
			}
		}
		final List<Device> devices = PBLDeviceUtils.getNetworkDevices(getApp());
		for (Device device : devices) {
			if (device.getDeviceAddress() != null && device.getDeviceAddress().split("\\.").length == 4) {
				addresses.add(device.getDeviceAddress());
			}
		}
		if (!addresses.isEmpty()) {
			addresses.add(0, "");
		}
		return addresses;
	}

	private String getStartButtonLabel() {
		return getText(running ? R.string.user_stop : R.string.user_start).toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps running and pingThread across configuration changes, so the
		// recreated view's start label matches a ping still in progress.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_tm_settings_ping :
						R.layout.fragment_settings_ping, container, false);
		ButterKnife.bind(this, view);
		final InetAddress ip = PBLNetworkUtils.getIPAddress();
		if (ip != null) {
			final String[] ipParts = ip.getHostAddress().split("\\.");
			if (ipParts.length == 4) {
				ip1.setText(ipParts[0]);
				ip2.setText(ipParts[1]);
				ip3.setText(ipParts[2]);
			}
		}
		start.setText(getStartButtonLabel());
		PBDisplayUtils.fixCheckboxMargins(networkTest, getContext());
		addresses = loadAddresses();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getBistroActivity(),
						getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item,
						android.R.id.text1, addresses);
		dataAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item :
						R.layout.spinner_settings_dropdown_item);
		devicesIp.setAdapter(dataAdapter);
		if (!addresses.isEmpty()) {
			devicesIp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					final String[] ip = ((String) addresses.get(position)).split("\\.");
					if (ip.length == 4) {
						ip1.setText(ip[0]);
						ip2.setText(ip[1]);
						ip3.setText(ip[2]);
						ip4.setText(ip[3]);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			// With no known addresses there is nothing to pick, so the spinner is disabled.
			devicesIp.setEnabled(false);
		}
		return view;
	}

	private void showLogs(SpannableStringBuilder spannableStringBuilder) {
		logs.setText(spannableStringBuilder);
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	private void updateLogs(SpannableStringBuilder spannableStringBuilder) {
		logs.setText(spannableStringBuilder);
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	private void scrollToBottom() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	private void setLogsAndScroll(SpannableStringBuilder spannableStringBuilder) {
		logs.setText(spannableStringBuilder);
		scrollView.post(this::scrollToBottom);
	}

	/**
	 * on click start - starts pinging the entered address, or stops a running ping
	 */
	@OnClick(R.id.start)
	public void startPing() {
		// A second tap only clears the flag. The worker sees this before its next round, skips the
		// remaining rounds, and still posts the summary.
		if (running == true) {
			running = false;
			start.setText(getStartButtonLabel());
		} else {
			if (!TextUtils.isEmpty(ip1.getText()) && !TextUtils.isEmpty(ip2.getText()) && !TextUtils.isEmpty(ip3.getText()) && !TextUtils.isEmpty(ip4.getText())
					&& Integer.valueOf(ip1.getText().toString()) < 256 && Integer.valueOf(ip2.getText().toString()) < 256
					&& Integer.valueOf(ip3.getText().toString()) < 256 && Integer.valueOf(ip4.getText().toString()) < 256) {
				try {
					StringBuilder ipAddressBuilder = new StringBuilder();
					ipAddressBuilder.append(ip1.getText());
					ipAddressBuilder.append(".");
					ipAddressBuilder.append(ip2.getText());
					ipAddressBuilder.append(".");
					ipAddressBuilder.append(ip3.getText());
					ipAddressBuilder.append(".");
					ipAddressBuilder.append(ip4.getText());
					running = true;
					// The handler is taken here, on the UI thread, so the worker can post log
					// updates back to it.
					final Handler handler = getBistroActivity().getHandler();
					logs.setText("");
					// The "Request timed out" text is logged for every round that gets no usable
					// reply.
					pingThread = new Thread(() -> runPing(ipAddressBuilder.toString(), handler, "Request timed out"));
					pingThread.start();
					start.setText(getStartButtonLabel());
				} catch (Exception e) {
					Log.e(BistroFragment.LOG_TAG, e.toString(), e);
				}
			} else {
				showToast(R.string.settings_reports_warn, 2);
			}
		}
	}

	private void resetPingState() {
		running = false;
		start.setText(getStartButtonLabel());
	}

	/**
	 * Runs on the worker thread. spannableStringBuilder accumulates the whole log and is handed to
	 * the UI thread after each round.
	 */
	private void runPing(String ip, Handler handler, String message) {
		try {
			final Thread self = Thread.currentThread();
			final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("PING: " + ip + "\n");
			handler.post(() -> showLogs(spannableStringBuilder));
			// Group 2 captures the round-trip time; for example, a reply ending in "time=12.3 ms"
			// gives "12.3".
			final Pattern timePattern = Pattern.compile(".*(time=)(.*)( ms)");
			int timeoutCount = 0;
			int succesCount = 0;
			int longTimeRequests = 0;
			// Runs 500 rounds when the network test box is checked, else 5. The box is read again
			// on every round.
			for (int i = 0; i < (networkTest.isChecked() ? 500 : 5); i++) {
				// Rounds are skipped once the ping is stopped or once a newer ping thread has
				// replaced this one.
				if (running && pingThread == self) {
					final StringBuilder sb = new StringBuilder();
					sb.append("/system/bin/ping -c 1 ");
					sb.append(ip);
					// Each process sends a single echo request, so the round counter drives the
					// sequence numbering.
					Process mIPAddrProcess = Runtime.getRuntime().exec(sb.toString());
					BufferedReader in =
							new BufferedReader(new InputStreamReader(mIPAddrProcess.getInputStream()));
					try {
					// the first output line is the ping header, the second one holds the reply
					if (in.readLine() != null) {
						final String pingResponse = in.readLine();
						if (pingResponse == null) {
							timeoutCount++;
							SpannableStringBuilder msg = new SpannableStringBuilder(message);
							spannableStringBuilder.append(msg).append("\n");
						} else {
							// Every process reports icmp_seq=1, so the number is rewritten to the
							// round; for example, the third round shows icmp_seq=3.
							String line = pingResponse.replace("icmp_seq=1", "icmp_seq=" + (i + 1));
							final Matcher m = timePattern.matcher(line);
							if (m.matches()) {
								SpannableStringBuilder msg = new SpannableStringBuilder(line);
								succesCount++;
								// A reply over 100 ms counts as a success and also as a long
								// request.
								if (Double.valueOf(m.group(2)) > 100) {
									longTimeRequests++;
								}
								spannableStringBuilder.append(msg).append("\n");
							} else {
								// A second line without a time value counts as a failure.
								timeoutCount++;
								SpannableStringBuilder msg = new SpannableStringBuilder(message);
								spannableStringBuilder.append(msg).append("\n");
							}
						}
						handler.post(() -> updateLogs(spannableStringBuilder));
						in.close();
						// Waits 300 ms between rounds in the long test and 1000 ms otherwise.
						Thread.sleep(networkTest.isChecked() ? 300L : 1000L);
					} else {
						timeoutCount++;
						SpannableStringBuilder msg = new SpannableStringBuilder(message);
						spannableStringBuilder.append(msg).append("\n");
					}
					} finally {
						in.close();
						// Ends the ping process whether or not its output was fully read.
						mIPAddrProcess.destroy();
					}
				}
			}
			SpannableStringBuilder msg = new SpannableStringBuilder("Success: " + succesCount + ", failed: " + timeoutCount + ", longTimeRequest: "
					+ longTimeRequests);
			// Uses the warning color when any round failed, the red button color when all replies
			// came back but some took over 100 ms, and green otherwise. For example, 5 successes,
			// 0 failed and 1 long request picks the red button color.
			if (timeoutCount > 0) {
				msg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApp(), R.color.red_warning)), 0, msg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else if (longTimeRequests > 0) {
				msg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApp(), R.color.emenu_button_red)), 0, msg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}else{
				msg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApp(), R.color.emenu_button_green_selected)), 0, msg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			spannableStringBuilder.append("\n").append(msg).append("\n").append("--------------------------------");
			handler.post(() -> {
				// Both posts check the current thread, so if a newer ping replaced this one, its
				// log and button state are left alone.
				if (pingThread == self) {
					setLogsAndScroll(spannableStringBuilder);
				}
			});
			handler.post(() -> {
				if (pingThread == self) {
					resetPingState();
				}
			});
		} catch (Exception e) {
			// Any failure here is only logged, and no summary is shown.
			Log.e(BistroFragment.LOG_TAG, e.toString(), e);
		}
	}
}
