package fi.lanrovia.hbx.api.hal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramRepository;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import org.joda.time.DateTime;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;

/**
 * C3: logged in at start, the app loads channel categories, tv and radio channels, and on the
 * loader's commands the programmes, from the stand-in server.
 */
public class EPGDataTest extends StandInServerTest {

    /**
     * Polls until done holds and fails the test once 15 seconds have passed. The condition is
     * checked before the first round, so a condition that already holds returns at once without
     * idling the looper. Otherwise each round runs the queued main-looper tasks and sleeps 20 ms.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> names(List<? extends ChannelMedia> channels) {
        return channels.stream().map(ChannelMedia::getName).collect(Collectors.toList());
    }

    /**
     * Shared setup for each test. It returns the EPG repository once the start has filled it, and
     * gets ChannelMediaRepository again from Koin only for the wait.
     */
    private EPGRepository bootstrapped() throws InterruptedException {
        KoinJavaComponent.get(AppViewModel.class);   // logged in: bootstraps the EPG data
        ChannelMediaRepository channels = KoinJavaComponent.get(ChannelMediaRepository.class);
        EPGRepository epg = KoinJavaComponent.get(EPGRepository.class);
        // Five counts tv and radio channels together: the three tv channels asserted below plus
        // the two radio channels of one category.
        await(() -> epg.getChannelMediaListStateFlow().getValue().size() == 5 && !channels.getCheckedChannelCategoriesList().isEmpty());
        return epg;
    }

    /**
     * True when every channel has at least one programme. An empty list gives true, because
     * allMatch holds vacuously.
     */
    private static boolean loaded(List<ChannelMedia> channels) {
        return channels.stream().allMatch(c -> !c.getPrograms().isEmpty());
    }

    @Test
    public void loggedInStartLoadsChannelsAndTodaysProgrammes() throws Exception {
        EPGRepository epg = bootstrapped();
        ChannelMediaRepository channels = KoinJavaComponent.get(ChannelMediaRepository.class);

        // The channel media list holds only the three tv channels, in server order. The radio
        // channels appear only under their category.
        assertEquals(List.of("Uutiskanava", "Viihde HD", "Elokuvakanava"), names(channels.getChannelMediaList()));
        // After the start, the all-channels category is the only checked one.
        assertEquals(List.of(channels.getAllChannelsCategory()), channels.getCheckedChannelCategoriesList());
        List<String> categories = channels.getChannelCategoryList().stream().map(ChannelCategory::getName).collect(Collectors.toList());
        assertEquals(List.of(channels.getAllChannelsCategory().getName(), "Uutiset", "Viihde", "Musiikki"), categories);
        // Index 3 is "Musiikki" in the order asserted above. Its channels fill in after the
        // category list itself, so the test waits for them.
        await(() -> !channels.getChannelCategoryList().get(3).getChannelMediaList().isEmpty());
        assertEquals(List.of("Radio Yksi", "Jazz Radio"), names(channels.getChannelCategoryList().get(3).getChannelMediaList()));

        EPGService.Companion.runFetchProgramsTodayData(app);
        // The list object is taken once. await then sees programmes as they are added to these
        // same channel objects.
        List<ChannelMedia> all = epg.getChannelMediaListStateFlow().getValue();
        await(() -> loaded(all));

        // now, today and tomorrow are read after loading. tomorrow is the next local midnight,
        // from plusDays on the day's start.
        DateTime now = DateTime.now(), today = now.withTimeAtStartOfDay(), tomorrow = today.plusDays(1);
        for (ChannelMedia channel : all) {
            for (ProgramMedia p : channel.getPrograms()) {
                assertEquals(channel.getChannelId(), p.getChannelId());
                // Each start lies in the half-open range from today to tomorrow. A start at 00:00
                // counts, but one at the next midnight does not.
                assertTrue(!p.getMStartTime().isBefore(today) && p.getMStartTime().isBefore(tomorrow));
            }
            ProgramRepository repository = epg.getProgramContainerByChannelId(channel.getChannelId());
            ProgramMedia current = repository.getCurrentProgram();
            assertFalse(current.getMStartTime().isAfter(now));
            assertTrue(current.getMStopTime().isAfter(now));
            // runBlocking called from Java. The lambda is the suspend block, given the scope and
            // the continuation, and FlowKt.first suspends until the flow emits, returning that
            // first value.
            ProgramMedia next = (ProgramMedia) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> FlowKt.first(repository.getNextProgramFlow(), cont));
            ProgramMedia flowCurrent = (ProgramMedia) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> FlowKt.first(repository.getCurrentProgramFlow(), cont));
            // The current-programme flow's first value equals the plain getter's result.
            assertEquals(current, flowCurrent);
            // today's schedule runs without gaps: the next one starts as the current one ends, the last at midnight
            assertEquals(next != null ? next.getMStartTime().getMillis() : tomorrow.getMillis(), current.getMStopTime().getMillis());
        }
    }

    @Test
    public void nowLoadsCurrentAndNextOfChannelsNotKnownToHaveNoEpg() throws Exception {
        EPGRepository epg = bootstrapped();
        List<ChannelMedia> all = epg.getChannelMediaListStateFlow().getValue();
        // Channel 0 is flagged as having no server-side EPG before the now-load starts, so that
        // load leaves it out.
        ChannelMedia noEpg = all.get(0);
        noEpg.setHasNoEPGServerSide(true);

        EPGService.Companion.runFetchProgramsNowData(app);
        // A view of channels 1 to 4 of the same list, the ones the now-load should fill.
        List<ChannelMedia> rest = all.subList(1, all.size());
        await(() -> loaded(rest));
        for (ChannelMedia channel : rest) {
            // Each of these channels gets exactly two programmes, and the first of them is the
            // current one.
            assertEquals(2, channel.getPrograms().size());
            assertEquals(channel.getPrograms().get(0), channel.getProgramRepository().getCurrentProgram());
        }
        // The flagged channel is checked only after the others have loaded, and it still has no
        // programmes.
        assertTrue(noEpg.getPrograms().isEmpty());
    }

    @Test
    public void clearKeepsChannelsAndLetsTodayLoadAgain() throws Exception {
        EPGRepository epg = bootstrapped();
        List<ChannelMedia> all = epg.getChannelMediaListStateFlow().getValue();
        EPGService.Companion.runFetchProgramsTodayData(app);
        await(() -> loaded(all));

        // Tasks are cancelled, then the data is cleared. The wait below holds until every
        // channel's programme list is empty.
        EPGService.Companion.runCancelAllTasks(app);
        EPGService.Companion.runClearAllData(app);
        await(() -> all.stream().allMatch(c -> c.getPrograms().isEmpty()));
        // Clearing removes programmes only: the state flow still lists all five channels.
        assertEquals(5, epg.getChannelMediaListStateFlow().getValue().size());

        // the day is no longer marked loaded, so the same command fetches it again
        EPGService.Companion.runFetchProgramsTodayData(app);
        // The repeated today command fills the same channel objects again.
        await(() -> loaded(all));
    }
}
