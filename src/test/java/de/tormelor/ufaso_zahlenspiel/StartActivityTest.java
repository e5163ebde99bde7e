package de.tormelor.ufaso_zahlenspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends SpielTest {

	@Test
	public void launcherStartsStartActivityWhichAsksForTheNameFirst() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		ResolveInfo info = context().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(StartActivity.class.getName(), info.activityInfo.name);

		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();

		assertEquals(context().getString(R.string.kopfText1), text(activity, R.id.kopfText));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
	}
}
