/*
 * Serializes a team snapshot under the id plasmateam:open_team, with STREAM_CODEC turning the
 * record into bytes and back. Encode writes the scalar fields first, then a count-prefixed quest
 * list, then two count-prefixed contributor lists, white before black. Decode reads them back in
 * exactly that order. QuestData and ContributorData hold the entries of those lists.
 */
package com.syviro.team.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Opens the team screen; carries the current team snapshot. */
data class OpenPlasmaTeamPayload(
    val hasTeam: Boolean,
    val teamId: String,
    val teamDisplayName: String,
    val seasonId: String,
    val points: Long,
    val kitClaimed: Boolean,
    val whiteScore: Long,
    val blackScore: Long,
    val quests: List<QuestData>,
    val whiteTop: List<ContributorData>,
    val blackTop: List<ContributorData>
) : class_8710 {

    /**
     * One quest row, read and written field by field in declaration order: two strings, two
     * integers, the completion flag, then the reward.
     */
    data class QuestData(
        val name: String,
        val description: String,
        val amount: Int,
        val progress: Int,
        val complete: Boolean,
        val pointsReward: Int
    )

    /**
     * One leaderboard row, encoded as the name followed by the points as a long.
     */
    data class ContributorData(val name: String, val points: Long)

    /**
     * Returns the shared TYPE, so every instance reports the same id.
     */
    override fun method_56479(): class_8710.class_9154<OpenPlasmaTeamPayload> = TYPE

    companion object {
        /**
         * Same namespace as the action payload, which uses the path action instead of open_team.
         */
        val TYPE: class_8710.class_9154<OpenPlasmaTeamPayload> =
            class_8710.class_9154(class_2960.method_60655("plasmateam", "open_team"))

        /** Each entry takes at least one byte, so the remaining bytes bound the list size. */
        private fun initialCapacity(count: Int, buf: class_2540): Int =
            count.coerceIn(0, buf.readableBytes())

        /**
         * Encode and decode must stay in lockstep, because the bytes carry no field markers. A
         * field added, removed or reordered on one side only makes every later field read from the
         * wrong bytes.
         */
        val STREAM_CODEC: class_9139<class_2540, OpenPlasmaTeamPayload> =
            object : class_9139<class_2540, OpenPlasmaTeamPayload> {
                override fun decode(buf: class_2540): OpenPlasmaTeamPayload {
                    val hasTeam = buf.readBoolean()
                    // Each string read passes the same number that encode passes for that field:
                    // 32 for the id and 64 for the name and season.
                    val teamId = buf.method_10800(32)
                    val teamName = buf.method_10800(64)
                    val season = buf.method_10800(64)
                    val points = buf.readLong()
                    val kit = buf.readBoolean()
                    val ws = buf.readLong()
                    val bs = buf.readLong()
                    // This count was written from quests.size and sets how many quest records
                    // follow.
                    val questCount = buf.method_10816()
                    // The capacity is clamped to the bytes left, so a count of 1,000,000 with 40
                    // bytes remaining preallocates only 40 slots. The loop still runs questCount
                    // times, and a negative count gives capacity 0 and no iterations.
                    val qs = ArrayList<QuestData>(initialCapacity(questCount, buf))
                    repeat(questCount) {
                        qs.add(QuestData(
                            name = buf.method_10800(128),
                            description = buf.method_10800(256),
                            amount = buf.method_10816(),
                            progress = buf.method_10816(),
                            complete = buf.readBoolean(),
                            pointsReward = buf.method_10816()
                        ))
                    }
                    // The contributor lists come after all quests, white before black, mirroring
                    // encode.
                    val whiteCount = buf.method_10816()
                    val white = ArrayList<ContributorData>(initialCapacity(whiteCount, buf))
                    repeat(whiteCount) {
                        white.add(ContributorData(buf.method_10800(64), buf.readLong()))
                    }
                    val blackCount = buf.method_10816()
                    val black = ArrayList<ContributorData>(initialCapacity(blackCount, buf))
                    repeat(blackCount) {
                        black.add(ContributorData(buf.method_10800(64), buf.readLong()))
                    }
                    // The arguments are positional, so teamName and season must stay in the slots
                    // for teamDisplayName and seasonId.
                    return OpenPlasmaTeamPayload(hasTeam, teamId, teamName, season, points, kit, ws, bs, qs, white, black)
                }

                override fun encode(buf: class_2540, v: OpenPlasmaTeamPayload) {
                    buf.method_52964(v.hasTeam)
                    buf.method_10788(v.teamId, 32)
                    buf.method_10788(v.teamDisplayName, 64)
                    buf.method_10788(v.seasonId, 64)
                    buf.method_52974(v.points)
                    buf.method_52964(v.kitClaimed)
                    buf.method_52974(v.whiteScore)
                    buf.method_52974(v.blackScore)
                    // Each size is written before its entries because decode needs the count
                    // before it can read the records.
                    buf.method_10804(v.quests.size)
                    v.quests.forEach {
                        buf.method_10788(it.name, 128)
                        buf.method_10788(it.description, 256)
                        buf.method_10804(it.amount)
                        buf.method_10804(it.progress)
                        buf.method_52964(it.complete)
                        buf.method_10804(it.pointsReward)
                    }
                    buf.method_10804(v.whiteTop.size)
                    v.whiteTop.forEach { buf.method_10788(it.name, 64); buf.method_52974(it.points) }
                    buf.method_10804(v.blackTop.size)
                    v.blackTop.forEach { buf.method_10788(it.name, 64); buf.method_52974(it.points) }
                }
            }
    }
}
