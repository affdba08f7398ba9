/*
 * Holds one snapshot of a town for display: stats, permission flags, current and next-level
 * limits, members, flag rules, a leaderboard, a map of cells around centerX and centerZ, and
 * roles. The companion's TYPE is built from the "husktowns"/"open_town" id and is what
 * method_56479 returns. STREAM_CODEC is an OpenTownPayloadCodec instance.
 */
package com.syviro.towns.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenTownPayload(
    val townName: String,
    val colorHex: String,
    val level: Int,
    val maxLevel: Int,
    val money: String,
    val nextCost: String,
    val canLevelUp: Boolean,
    val claimCount: Int,
    val maxClaims: Int,
    val memberCount: Int,
    val maxMembers: Int,
    val mayorName: String,
    val bio: String,
    val foundedEpochMillis: Long,
    val canPromote: Boolean,
    val canDemote: Boolean,
    val canEvict: Boolean,
    val canInvite: Boolean,
    val canDeposit: Boolean,
    val canWithdraw: Boolean,
    val canEditRules: Boolean,
    val economyEnabled: Boolean,
    val curCropBonus: Int,
    val curMobBonus: Int,
    val nextMaxClaims: Int,
    val nextMaxMembers: Int,
    val nextCropBonus: Int,
    val nextMobBonus: Int,
    val members: List<MemberEntry>,
    val rules: List<FlagRule>,
    val ownRank: Int,
    val totalTowns: Int,
    val leaderboard: List<TownEntry>,
    val mapRadius: Int,
    val centerX: Int,
    val centerZ: Int,
    val cells: ByteArray,
    val roles: List<RoleEntry>,
) : class_8710 {

    /**
     * Because MemberEntry is a data class, the members check in equals compares each entry's name,
     * role, weight and mayor flag, in list order.
     */
    data class MemberEntry(
        val name: String,
        val role: String,
        val weight: Int,
        val mayor: Boolean,
    )

    /**
     * Data class equality on a BooleanArray field compares array references, so two FlagRules with
     * equal contents in separate arrays are unequal.
     */
    data class FlagRule(val name: String, val values: BooleanArray)

    data class RoleEntry(
        val name: String,
        val weight: Int,
        val privileges: List<String>,
    )

    data class TownEntry(
        val name: String,
        val colorHex: String,
        val level: Int,
        val claims: Int,
        val hasSpawn: Boolean,
        val spawnX: Int,
        val spawnZ: Int,
        val own: Boolean,
    )

    override fun method_56479(): class_8710.class_9154<OpenTownPayload> = TYPE

    // Only a subset of the fields takes part in equality.
    override fun equals(other: Any?): Boolean = other is OpenTownPayload &&
        townName == other.townName && level == other.level && money == other.money &&
        members == other.members && cells.contentEquals(other.cells) &&
        centerX == other.centerX && centerZ == other.centerZ && ownRank == other.ownRank

    /**
     * Hashes five of the eight fields that equals compares. Payloads equal under equals therefore
     * still get equal hashes, while centerX, centerZ and ownRank can differ without changing the
     * hash.
     */
    override fun hashCode(): Int {
        var result = townName.hashCode()
        result = 31 * result + level
        result = 31 * result + money.hashCode()
        result = 31 * result + members.hashCode()
        result = 31 * result + cells.contentHashCode()
        return result
    }

    companion object {
        const val FORMAT_VERSION: Int = 4

        val TYPE: class_8710.class_9154<OpenTownPayload> =
            class_8710.class_9154(class_2960.method_60655("husktowns", "open_town"))

        val STREAM_CODEC: class_9139<class_2540, OpenTownPayload> =
            OpenTownPayloadCodec()

        const val CELL_WILDERNESS: Int = 0
        const val CELL_OWN_CLAIM: Int = 1
        const val CELL_OWN_FARM: Int = 2
        const val CELL_OWN_PLOT: Int = 3
        const val CELL_OTHER_TOWN: Int = 4
        const val CELL_ADMIN: Int = 5

        /**
         * Names the same three kinds, in the same order, as CELL_OWN_CLAIM, CELL_OWN_FARM and
         * CELL_OWN_PLOT.
         */
        val CLAIM_TYPES = arrayOf("claim", "farm", "plot")
    }
}
