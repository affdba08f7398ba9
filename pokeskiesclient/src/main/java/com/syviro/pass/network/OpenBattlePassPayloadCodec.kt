/*
 * Converts an OpenBattlePassPayload to and from a flat packet buffer. decode reads fields in
 * exactly the order encode writes them: the header numbers, the premium flag, the season name,
 * three timestamps, and then three count-prefixed lists of daily quests, weekly quests and tiers.
 * Each tier embeds two rewards through the shared readReward and writeReward pair. There is no tag
 * or version field, so any field added, removed or reordered on one side must be mirrored at the
 * same position on the other.
 */
package com.syviro.pass.network

import net.minecraft.class_2540
import net.minecraft.class_9139

/**
 * Sérialiseur pour [OpenBattlePassPayload]. Le payload contient du texte,
 * quelques ints/longs, et 2 listes de quêtes + N tiers, écrits à plat
 * via UTF et varints/octets.
 */
class OpenBattlePassPayloadCodec internal constructor() : class_9139<class_2540, OpenBattlePassPayload> {

    /**
     * Field order must match encode exactly; a single mismatch shifts every later read. A count of
     * 0 yields an empty list.
     */
    override fun decode(buf: class_2540): OpenBattlePassPayload {
        val tier = buf.method_10816()
        val stars = buf.method_10816()
        val totalStars = buf.method_10816()
        val premium = buf.readBoolean()
        val season = buf.method_10800(128)
        val seasonEnd = buf.readLong()
        val dailyReset = buf.readLong()
        val weeklyReset = buf.readLong()

        // Each list starts with its element count, which also sets the ArrayList's initial
        // capacity before any element is read.
        val dailyN = buf.method_10816()
        val daily = ArrayList<OpenBattlePassPayload.QuestData>(dailyN)
        repeat(dailyN) {
            // Kotlin evaluates named arguments in the order written, so this listing is also the
            // read order and must match the write order in encode's quest loops.
            daily += OpenBattlePassPayload.QuestData(
                description = buf.method_10800(256),
                targetAmount = buf.method_10816(),
                currentProgress = buf.method_10816(),
                completed = buf.readBoolean(),
                starsReward = buf.method_10816(),
                premiumOnly = buf.readBoolean(),
            )
        }

        val weeklyN = buf.method_10816()
        val weekly = ArrayList<OpenBattlePassPayload.QuestData>(weeklyN)
        repeat(weeklyN) {
            weekly += OpenBattlePassPayload.QuestData(
                description = buf.method_10800(256),
                targetAmount = buf.method_10816(),
                currentProgress = buf.method_10816(),
                completed = buf.readBoolean(),
                starsReward = buf.method_10816(),
                premiumOnly = buf.readBoolean(),
            )
        }

        val tiersN = buf.method_10816()
        val tiers = ArrayList<OpenBattlePassPayload.TierData>(tiersN)
        repeat(tiersN) {
            // The free reward is read before the premium reward, then the three flags as
            // freeClaimed, premiumClaimed, unlocked, mirroring the tier loop in encode.
            tiers += OpenBattlePassPayload.TierData(
                level = buf.method_10816(),
                freeReward = readReward(buf),
                premiumReward = readReward(buf),
                freeClaimed = buf.readBoolean(),
                premiumClaimed = buf.readBoolean(),
                unlocked = buf.readBoolean(),
            )
        }

        return OpenBattlePassPayload(
            tier = tier,
            stars = stars,
            totalStars = totalStars,
            isPremium = premium,
            seasonName = season,
            seasonEndMs = seasonEnd,
            dailyResetMs = dailyReset,
            weeklyResetMs = weeklyReset,
            dailyQuests = daily,
            weeklyQuests = weekly,
            tiers = tiers,
        )
    }

    /**
     * The 128 and 256 bounds passed with the strings are the same bounds decode reads with, so a
     * value that fits here also fits on the reading side.
     */
    override fun encode(buf: class_2540, v: OpenBattlePassPayload) {
        buf.method_10804(v.tier)
        buf.method_10804(v.stars)
        buf.method_10804(v.totalStars)
        buf.method_52964(v.isPremium)
        buf.method_10788(v.seasonName, 128)
        buf.method_52974(v.seasonEndMs)
        buf.method_52974(v.dailyResetMs)
        buf.method_52974(v.weeklyResetMs)

        buf.method_10804(v.dailyQuests.size)
        v.dailyQuests.forEach { q ->
            buf.method_10788(q.description, 256)
            buf.method_10804(q.targetAmount)
            buf.method_10804(q.currentProgress)
            buf.method_52964(q.completed)
            buf.method_10804(q.starsReward)
            buf.method_52964(q.premiumOnly)
        }
        buf.method_10804(v.weeklyQuests.size)
        v.weeklyQuests.forEach { q ->
            buf.method_10788(q.description, 256)
            buf.method_10804(q.targetAmount)
            buf.method_10804(q.currentProgress)
            buf.method_52964(q.completed)
            buf.method_10804(q.starsReward)
            buf.method_52964(q.premiumOnly)
        }

        buf.method_10804(v.tiers.size)
        v.tiers.forEach { t ->
            buf.method_10804(t.level)
            writeReward(buf, t.freeReward)
            writeReward(buf, t.premiumReward)
            buf.method_52964(t.freeClaimed)
            buf.method_52964(t.premiumClaimed)
            buf.method_52964(t.unlocked)
        }
    }

    /**
     * A reward's layout is kind, name, icon item id, count; both tier rewards use it, so free and
     * premium rewards share one format.
     */
    private fun readReward(buf: class_2540) = OpenBattlePassPayload.RewardInfo(
        kind = buf.method_10816(),
        name = buf.method_10800(128),
        iconItemId = buf.method_10800(128),
        count = buf.method_10816(),
    )

    private fun writeReward(buf: class_2540, r: OpenBattlePassPayload.RewardInfo) {
        buf.method_10804(r.kind)
        buf.method_10788(r.name, 128)
        buf.method_10788(r.iconItemId, 128)
        buf.method_10804(r.count)
    }
}
