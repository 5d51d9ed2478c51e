/*
 * Checks the backups of MySysData.db in date-named daily- and weekly- folders. A first start must
 * leave one folder of each kind with a non-empty copy, and a second start on the same day must
 * leave the listing unchanged. The second test empties the backup folder and plants six dated
 * daily and seven dated weekly folders with back-dated modification times. It then calls backupDb
 * directly and checks which folders survive. The folders helper sorts names, so prefix and date
 * decide the order.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvinia.dehu.prgutil.MyBackupUtil;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily backup of MySysData.db that the start makes. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void theStartMakesADailyAndAWeeklyCopyAndASecondStartOnTheSameDayNone() {
		TorviNiaActivity activity = AppHost.start();
		File backup = new File(MyBackupUtil.getBackupDir());
		List<String> first = folders(backup);
		assertEquals(first.toString(), 2, first.size());
		// Sorted, "daily-" comes before "weekly-", so indexes 0 and 1 can be checked by prefix.
		assertTrue(first.toString(), first.get(0).startsWith("daily-") && first.get(1).startsWith("weekly-"));
		for (String name : first) {
			assertTrue(name, new File(backup, name + "/MySysData.db").length() > 0);
		}

		activity.finish();
		AppHost.start();
		// The new start runs in the same JVM on the same day, so the sorted listing must match
		// exactly: no third folder.
		assertEquals(first, folders(backup));
	}

	/** Five daily copies are kept with the new one, seven weekly ones, and a weekly copy is due 7 days after the last. */
	@Test
	public void aBackupKeepsTheNewestFiveDailyAndSevenWeeklyCopies() throws Exception {
		AppHost.start();
		File backup = new File(MyBackupUtil.getBackupDir());
		for (String name : folders(backup)) {
			// The file goes first, because File.delete removes only an empty directory.
			new File(backup, name + "/MySysData.db").delete();
			new File(backup, name).delete();
		}
		// Six dailies, 2020-01-01 to 06. After the backup the two oldest are gone and 03 to 06
		// remain, plus the new copy, which sorts after them: five in all.
		for (int day = 1; day <= 6; day++) {
			folder(backup, "daily-2020-01-0" + day + " 10.00.00", 2020, Calendar.JANUARY, day);
		}
		for (int month = 1; month <= 7; month++) {
			// Calendar months start at 0, hence month - 1. The seven weeklies fall on the first of
			// January to July 2019. The newest is over 7 days old, so a new weekly is due;
			// 2019-01-01 is dropped, 02 comes first and the new copy sits at index 6.
			folder(backup, "weekly-2019-0" + month + "-01 10.00.00", 2019, month - 1, 1);
		}

		MyBackupUtil.backupDb();

		List<String> names = folders(backup);
		List<String> daily = names.stream().filter(n -> n.startsWith("daily-")).collect(Collectors.toList());
		List<String> weekly = names.stream().filter(n -> n.startsWith("weekly-")).collect(Collectors.toList());
		assertEquals(Arrays.asList("daily-2020-01-03 10.00.00", "daily-2020-01-04 10.00.00", "daily-2020-01-05 10.00.00",
				"daily-2020-01-06 10.00.00"), daily.subList(0, 4));
		assertEquals(names.toString(), 5, daily.size());
		assertEquals("weekly-2019-02-01 10.00.00", weekly.get(0));
		assertEquals(names.toString(), 7, weekly.size());
		assertTrue(new File(backup, weekly.get(6) + "/MySysData.db").isFile());
	}

	private static void folder(File backup, String name, int year, int month, int day) throws Exception {
		File dir = new File(backup, name);
		dir.mkdirs();
		assertTrue(new File(dir, "MySysData.db").createNewFile());
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, 10, 0, 0);
		// The modification time is set to the name's own date at 10:00:00; Calendar.set leaves the
		// milliseconds of now in place.
		dir.setLastModified(c.getTimeInMillis());
	}

	private static List<String> folders(File backup) {
		// The TreeSet sorts the names lexically before they are copied into a list.
		return new TreeSet<>(Arrays.asList(backup.list())).stream().collect(Collectors.toList());
	}
}
