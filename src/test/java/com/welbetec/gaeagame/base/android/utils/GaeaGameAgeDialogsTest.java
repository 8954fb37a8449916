/*
 * Runs the age dialogs inside a game started by GameHost and checks them by clicking their buttons
 * through resource ids. The dialogs are opened through their static showAgreementDialog methods
 * and read back through static fields, so each step works on the dialog instance that the last
 * show call created. The first test installs a static age-group listener that records each
 * callback. It then walks every button path of the collect dialog and the dialogs it opens,
 * checking the order and kind of what is reported. The second test checks that each dialog is
 * attached to the window of the activity passed to it.
 */
package com.welbetec.gaeagame.base.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameNoticeDialog;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Japanese age dialogs: where each button leads and what reaches the age group listener. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGameAgeDialogsTest {
	@Test
	public void eachAgeButtonLeadsWhereTheCodeSays() throws Exception {
		AppActivity game = new GameHost(false).startGame();
		final List<String> heard = new ArrayList<>();
		// The listener is a static field on the collect dialog, shared by every dialog in the
		// chain. onError records "code message", and the other callbacks add a word in front, so
		// the recorded string shows which callback fired.
		GaeaGameAgeCollectDialog.iGaeaAgeGroupCheckListener = new IGaeaCallbackListener() {
			@Override
			public void onSuccess(String message) {
				heard.add("success " + message);
			}

			@Override
			public void onError(int code, String message) {
				heard.add(code + " " + message);
			}

			@Override
			public void onCancel(String message) {
				heard.add("cancel " + message);
			}
		};

		// Each show call replaces the static ageGroupCollectDialog, so the findViewById on the
		// next line reaches the dialog just shown.
		GaeaGameAgeCollectDialog.showAgreementDialog(game, null);
		GaeaGameAgeCollectDialog.ageGroupCollectDialog.findViewById(R.id.btn_agecollect_upage20).performClick();
		// The over-20 button closes the dialog at once and is reported through onError with code
		// 3, not through onSuccess.
		assertFalse(GaeaGameAgeCollectDialog.ageGroupCollectDialog.isShowing());
		assertEquals("[3 More than 20 years old]", heard.toString());

		GaeaGameAgeCollectDialog.showAgreementDialog(game, null);
		GaeaGameAgeCollectDialog.ageGroupCollectDialog.findViewById(R.id.btn_agecollect_underage16).performClick();
		// The under-16 button opens the ask-under-age dialog rather than reporting. The report
		// comes only from that dialog's OK, as onError code 1, which is the second entry heard.
		assertTrue(GaeaGameAskUnderAgeDialog.askUnderAgeDialog.isShowing());
		GaeaGameAskUnderAgeDialog.askUnderAgeDialog.findViewById(R.id.btn_underagerask_ok).performClick();
		assertFalse(GaeaGameAskUnderAgeDialog.askUnderAgeDialog.isShowing());
		assertEquals("1 under age 20", heard.get(1));

		GaeaGameAgeCollectDialog.showAgreementDialog(game, null);
		GaeaGameAgeCollectDialog.ageGroupCollectDialog.findViewById(R.id.btn_agecollect_underage20).performClick();
		// Cancel on the ask dialog reports code -1 and then opens the cannot-purchase dialog,
		// which itself reports nothing when dismissed.
		GaeaGameAskUnderAgeDialog.askUnderAgeDialog.findViewById(R.id.btn_underagerask_cancel).performClick();
		assertEquals("-1 under age 20 and not allowed", heard.get(2));
		assertTrue(GaeaGameCannotPurchaseDialog.cannotPurchaseAgeDialog.isShowing());
		GaeaGameCannotPurchaseDialog.cannotPurchaseAgeDialog.findViewById(R.id.btn_cannotpurchase_ok).performClick();
		assertFalse(GaeaGameCannotPurchaseDialog.cannotPurchaseAgeDialog.isShowing());

		GaeaGamePurchaseBeyondDialog.showAgreementDialog(game, null);
		GaeaGamePurchaseBeyondDialog.purchaseBeyondDialog.findViewById(R.id.btn_purchasebeyond_ok).performClick();
		assertFalse(GaeaGamePurchaseBeyondDialog.purchaseBeyondDialog.isShowing());
		// The purchase-beyond dialog's OK closes it without calling the listener, so the count
		// stays at the three reports above.
		assertEquals(3, heard.size());
	}

	@Test
	public void eachDialogShowsOnTheWindowOfTheActivityThatAsks() throws Exception {
		AppActivity game = new GameHost(false).startGame();
		// A plain activity gets every dialog first and is destroyed before the game gets them.
		// This shows that each show call uses the activity it is given and not one kept from an
		// earlier call.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		showEachOn(first.get());
		first.pause().stop().destroy();
		showEachOn(game);
	}

	/**
	 * Shows all five dialogs on one activity and checks that each dialog window's token equals
	 * that activity's window token. Each dialog is dismissed after the check, so the next call to
	 * showEachOn starts with nothing showing.
	 */
	private static void showEachOn(Activity activity) {
		GaeaGameAgeCollectDialog.showAgreementDialog(activity, null);
		GaeaGameAskUnderAgeDialog.showAgreementDialog(activity, null);
		GaeaGameCannotPurchaseDialog.showAgreementDialog(activity, null);
		GaeaGamePurchaseBeyondDialog.showAgreementDialog(activity, null);
		GaeaGameNoticeDialog.showNoticeDialog(activity, "about:blank", null);
		for (Dialog dialog : new Dialog[] {GaeaGameAgeCollectDialog.ageGroupCollectDialog, GaeaGameAskUnderAgeDialog.askUnderAgeDialog,
				GaeaGameCannotPurchaseDialog.cannotPurchaseAgeDialog, GaeaGamePurchaseBeyondDialog.purchaseBeyondDialog,
				GaeaGameNoticeDialog.noticeDialog}) {
			assertSame(activity.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
			dialog.dismiss();
		}
	}
}
