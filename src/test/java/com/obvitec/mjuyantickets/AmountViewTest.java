/*
 * Drives the admission-count dialog, both through a scan on BlueToothScanActivity and on its own.
 * It checks that the count field stays between 1 and the ticket's admissions, which step rows
 * appear for which counts, and what confirm sends to the test backend. The helpers click buttons
 * or type a count, then read back the field or the toast, idling the main looper so posted work
 * has run.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.activity.BlueToothScanActivity;
import com.obvitec.mjuyantickets.bean.DriverScanBean;
import com.obvitec.mjuyantickets.unit.AmountView;
import com.obvitec.mjuyantickets.unit.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The count dialog (CustomDialog + AmountView) that a ticket with several admissions opens. */
public class AmountViewTest extends AppTestBase {

	/** Clicks each button in turn; returns the field's text after each click. */
	private static String clicks(CustomDialog d, int field, int... ids) {
		// Collecting every intermediate value lets one assertion check a whole click sequence, for
		// example "3 2 1 1 2".
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			d.findViewById(id).performClick();
			s.append(((TextView) d.findViewById(field)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	private String confirm(CustomDialog d, String typed) {
		// Reset first, so the toast read below comes from this confirm only and is null if none
		// was shown.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.etAmount)).setText(typed);
		d.findViewById(R.id.dialog_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	// Limits 1..admissions with -/+, typing above the limit (also beyond int range), cancel, confirm with empty/0 refused, confirm sends type 2
	@Test
	public void countLimitsAndConfirm() throws Exception {
		login("staff", "123456");
		Activity a = Robolectric.buildActivity(BlueToothScanActivity.class,
				new Intent(app, BlueToothScanActivity.class).putExtra("showid", "1")).setup().get();
		EditText scanner = a.findViewById(R.id.scanResult);
		// The server log asserted below shows this ticket has three admissions, which opens the
		// count dialog instead of admitting at once.
		String code = ticket(BlueToothScanActivityTest.K + "3");
		scanner.setText(code);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(d.isShowing());

		scanner.setText(code);
		CustomDialog first = d;
		// Waits for a different dialog instance, because the cancelled one stays the latest until
		// the rescan opens a new one.
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		d = (CustomDialog) ShadowDialog.getLatestDialog();
		// With three admissions only the ±1 row is shown; the five and ten rows are for larger
		// counts.
		assertEquals(View.VISIBLE, d.findViewById(R.id.one_LL).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ten_LL).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.new_add_five_ll).getVisibility());
		// Trace from 3: + stays at the limit 3, - gives 2, - gives 1, - stays at 1, + gives 2.
		assertEquals("3 2 1 1 2", clicks(d, R.id.etAmount, R.id.btnIncrease, R.id.btnDecrease, R.id.btnDecrease,
				R.id.btnDecrease, R.id.btnIncrease));
		((EditText) d.findViewById(R.id.etAmount)).setText("7");
		// Typing 7, above the limit 3, puts the field back to the limit; so does an 11-digit
		// number that no int can hold.
		assertEquals("3", d.getAmountViewEtNumber());
		((EditText) d.findViewById(R.id.etAmount)).setText("12345678901");
		assertEquals("3", d.getAmountViewEtNumber());

		String refused = a.getString(R.string.checkTicketNumber);
		assertEquals(refused, confirm(d, ""));
		assertEquals(refused, confirm(d, "0"));
		assertTrue(d.isShowing());
		// Only the two scans reached the backend; the refused confirms sent nothing.
		assertEquals(2, server.log.stream().filter(l -> l.startsWith("newsqrcode")).count());

		confirm(d, "2");
		assertFalse(d.isShowing());
		waitFor(() -> ((ListView) a.findViewById(R.id.check_list_content)).getAdapter() != null);
		// Exactly one request used 2 of the 3 admissions, leaving 1.
		assertEquals(1, server.log.stream().filter(l -> l.endsWith("3 show 1: used 2, 1 left")).count());
		ListView list = a.findViewById(R.id.check_list_content);
		assertEquals("2 张", ((DriverScanBean) list.getAdapter().getItem(0)).getCheckNumber());
	}

	// The tvTextSize attribute is a dimension in pixels: the fields get it unscaled on a dense screen
	@Test
	@Config(qualifiers = "hdpi")
	public void fieldTextSizeAttribute() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AmountView v = new AmountView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.tvTextSize, "20px").build());
		// On hdpi a 20 dp value would be 30 px; getting 20 shows the px attribute is applied as
		// is.
		assertEquals(20f, ((TextView) v.findViewById(R.id.etAmount)).getTextSize(), 0.01f);
		assertEquals(20f, ((TextView) v.findViewById(R.id.new_add_Et)).getTextSize(), 0.01f);
	}

	// The step rows for larger counts: 6-10 (-5 -1 +1 +5) and above 10 (-10 -5 -1 +1 +5 +10), kept within 1..count
	@Test
	public void stepButtonsStayInRange() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog d = new CustomDialog(a);
		d.setAmountViewEtNumber("8", a);
		d.setAmountViesable(true);
		int[] told = {0};
		d.setOnAddClick((v, n) -> told[0] = n);
		d.show();
		assertEquals(View.VISIBLE, d.findViewById(R.id.new_add_five_ll).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.one_LL).getVisibility());
		// Trace from 8: new_add_btn_five stays at the cap 8, new_add_five_btn gives 3,
		// new_del_five_btn 2, new_del_btn_five 3 then 4, new_add_btn_five 8 (9 capped),
		// new_add_five_btn 3 then 1 (-2 clamped), and new_del_five_btn stays at 1.
		assertEquals("8 3 2 3 4 8 3 1 1", clicks(d, R.id.new_add_Et, R.id.new_add_btn_five, R.id.new_add_five_btn,
				R.id.new_del_five_btn, R.id.new_del_btn_five, R.id.new_del_btn_five, R.id.new_add_btn_five,
				R.id.new_add_five_btn, R.id.new_add_five_btn, R.id.new_del_five_btn));
		// The click listener received the last value, 1.
		assertEquals(1, told[0]);

		d = new CustomDialog(a);
		d.setAmountViewEtNumber("12", a);
		d.setAmountViesable(true);
		d.setOnAddClick((v, n) -> told[0] = n);
		d.show();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ten_LL).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.five_LL).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.one_LL).getVisibility());
		// Trace from 12: +10 stays at 12, -10 gives 2, +5 gives 7, +10 gives 12 (17 capped), -5
		// gives 7 then 2 then 1 (-3 clamped), -1 stays at 1, +10 gives 11, +1 gives 12, and +1
		// stays at 12.
		assertEquals("12 2 7 12 7 2 1 1 11 12 12", clicks(d, R.id.etAmount, R.id.addTen, R.id.delTen, R.id.addFive,
				R.id.addTen, R.id.delFive, R.id.delFive, R.id.delFive, R.id.btnDecrease, R.id.addTen, R.id.btnIncrease,
				R.id.btnIncrease));
		// The listener's last value is the capped 12.
		assertEquals(12, told[0]);
	}
}
