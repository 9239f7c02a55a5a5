package com.rentaria.elevate.mobile.ui.live_tv.actions;

import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.CatchUpTvData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules shared by the guide rows and the players: how a channel's programmes make one guide row,
 * which programmes can be played from their start, and where a catch-up buffer begins. Times are
 * epoch milliseconds.
 */
public final class ProgramUtils {

    private ProgramUtils() {
    }

    /**
     * Builds the guide row of a channel: its programmes, in start order, laid end to end over the
     * timeline [timelineStart, timelineEnd), every gap filled with a dummy titled textNoInfo. The
     * programme airing at timelineStart is kept even though it starts before; programmes outside
     * the timeline, without a duration, or overlapping one already in the row are left out, so the
     * cells never overlap. A gap that crosses an edge of the requested window [windowStart,
     * windowEnd] is split there, so no dummy reaches both into the window just loaded and beyond
     * it. The programmes themselves are put in the row, not copied.
     *
     * @param channel  the channel of the row, given to the dummies
     * @param programs the channel's programmes, sorted by start time
     * @return a new list
     */
    public static List<AdvTvProgramModel> fillGaps(UserChannelInfo channel, List<AdvTvProgramModel> programs,
                                                   long timelineStart, long timelineEnd,
                                                   long windowStart, long windowEnd, String textNoInfo) {
        List<AdvTvProgramModel> row = new ArrayList<>();
        long cursor = timelineStart;
        for (AdvTvProgramModel program : programs) {
            if (program.getStartTime() >= timelineEnd) {
                break;
            }
            if (program.getEndTime() <= program.getStartTime() || program.getEndTime() <= cursor) {
                continue;
            }
            // Only the first cell of the row may start before the cursor: the one airing at the
            // timeline's start.
            if (program.getStartTime() < cursor && !row.isEmpty()) {
                continue;
            }
            if (program.getStartTime() > cursor) {
                addGap(row, channel, cursor, program.getStartTime(), windowStart, windowEnd, textNoInfo);
            }
            row.add(program);
            cursor = program.getEndTime();
        }
        if (cursor < timelineEnd) {
            addGap(row, channel, cursor, timelineEnd, windowStart, windowEnd, textNoInfo);
        }
        return row;
    }

    /**
     * Marks the programme airing now as playable from its start when the channel offers restart
     * TV; on a channel that offers restart only (no catch-up window) the other programmes are
     * marked as not playable. The guide has a single flag for both, the catch-up one. Dummies are
     * left alone.
     */
    public static void fillRestartTvAvailability(UserChannelInfo channel, List<AdvTvProgramModel> programs) {
        if (channel == null || !channel.isRestartTvAvailable || channel.catchUpTvData == null) {
            return;
        }
        CatchUpTvData.CatchUpTvType type = channel.catchUpTvData.getCatchUpTvType();
        if (type != CatchUpTvData.CatchUpTvType.CURRENT && type != CatchUpTvData.CatchUpTvType.TIME) {
            return;
        }
        long now = System.currentTimeMillis();
        for (AdvTvProgramModel program : programs) {
            if (program.isDummy()) {
                continue;
            }
            if (program.getStartTime() <= now && now < program.getEndTime()) {
                program.setCatchUpAvailable(true);
            } else if (type == CatchUpTvData.CatchUpTvType.CURRENT) {
                program.setCatchUpAvailable(false);
            }
        }
    }

    /**
     * The earliest instant the channel's catch-up buffer still holds: now minus its catch-up
     * window. A channel without a catch-up window holds nothing before now.
     */
    public static long getCatchupStartBuffer(UserMediaInfo mediaInfo) {
        CatchUpTvData data = mediaInfo.getCatchUpTvData();
        long window = data != null ? data.getCathUpDuration() : 0;
        return System.currentTimeMillis() - window;
    }

    /**
     * Adds dummies over [from, to), cut at the window's edges that fall inside.
     */
    private static void addGap(List<AdvTvProgramModel> row, UserChannelInfo channel, long from, long to,
                               long windowStart, long windowEnd, String textNoInfo) {
        long start = from;
        for (long edge : new long[]{windowStart, windowEnd}) {
            if (edge > start && edge < to) {
                row.add(createDummy(channel, start, edge, textNoInfo));
                start = edge;
            }
        }
        row.add(createDummy(channel, start, to, textNoInfo));
    }

    /**
     * The id is made from the channel and the start, so the same gap keeps its id across loads.
     */
    private static AdvTvProgramModel createDummy(UserChannelInfo channel, long start, long end, String title) {
        AdvTvProgramModel dummy = new AdvTvProgramModel();
        dummy.setProgramID("dummy:" + (channel != null ? channel.channelId : "") + ":" + start);
        dummy.setTitle(title);
        dummy.setStartTime(start);
        dummy.setEndTime(end);
        dummy.setChannelInfo(channel);
        dummy.setDummy(true);
        return dummy;
    }
}
