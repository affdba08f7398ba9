/*
 * Decodes the town menu payload in one fixed order that must match the sender field for field.
 * That order is a format version checked against OpenTownPayload.FORMAT_VERSION, scalar stats and
 * permission flags, then count-prefixed lists of members, flag rules and leaderboard towns, a
 * square map grid, and finally roles. Every list count goes through readCount, so a corrupt count
 * fails with IllegalArgumentException before any large list is allocated. Encoding is unsupported
 * and throws.
 */
package com.syviro.towns.network

import net.minecraft.class_2540
import net.minecraft.class_9139

class OpenTownPayloadCodec internal constructor() : class_9139<class_2540, OpenTownPayload> {
    override fun decode(buf: class_2540): OpenTownPayload {
        val format = buf.method_10816()
        // Checked before anything else, so a layout change fails immediately instead of misreading
        // every later field.
        require(format == OpenTownPayload.FORMAT_VERSION) { "Unsupported town menu format version: $format" }
        val name = buf.method_19772()
        val colorHex = buf.method_19772()
        val level = buf.method_10816()
        val maxLevel = buf.method_10816()
        val bankBalance = buf.method_19772()
        val nextLevelCost = buf.method_19772()
        val canLevelUp = buf.readBoolean()
        val claimsUsed = buf.method_10816()
        val claimsMax = buf.method_10816()
        val membersCount = buf.method_10816()
        val maxMembersAtLevel = buf.method_10816()
        val mayorName = buf.method_19772()
        val description = buf.method_19772()
        val createdAtMillis = buf.readLong()
        val canPromote = buf.readBoolean()
        val canDemote = buf.readBoolean()
        val canEvict = buf.readBoolean()
        val canInvite = buf.readBoolean()
        val canDeposit = buf.readBoolean()
        val canWithdraw = buf.readBoolean()
        val canSetRules = buf.readBoolean()
        val economyEnabled = buf.readBoolean()
        val currentMaxCrop = buf.method_10816()
        val currentMobCap = buf.method_10816()
        val nextMaxClaims = buf.method_10816()
        val nextMaxMembers = buf.method_10816()
        val nextMaxCrop = buf.method_10816()
        val nextMobCap = buf.method_10816()
        // Each member is read as two strings, an int and a boolean, in the MemberEntry
        // constructor's parameter order.
        val memberCount = readCount(buf)
        val members = ArrayList<OpenTownPayload.MemberEntry>(memberCount)
        repeat(memberCount) {
            members.add(
                OpenTownPayload.MemberEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.readBoolean(),
                ),
            )
        }
        val ruleCount = readCount(buf)
        val rules = ArrayList<OpenTownPayload.FlagRule>(ruleCount)
        repeat(ruleCount) {
            rules.add(
                OpenTownPayload.FlagRule(
                    buf.method_19772(),
                    BooleanArray(3) { buf.readBoolean() },
                ),
            )
        }
        val townRank = buf.method_10816()
        val townCount = buf.method_10816()
        // Each leaderboard entry is two strings, two ints, a boolean, two ints and a boolean, in
        // TownEntry's parameter order.
        val leaderboardSize = readCount(buf)
        val townList = ArrayList<OpenTownPayload.TownEntry>(leaderboardSize)
        repeat(leaderboardSize) {
            townList.add(
                OpenTownPayload.TownEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean(),
                ),
            )
        }
        val mapRadius = buf.method_10816()
        val cx = buf.method_10816()
        val cz = buf.method_10816()
        // Side length and cell count are computed as Long so a large radius cannot wrap around
        // Int; e.g. radius 8 gives side 17 and 289 cells, one byte each, so 289 readable bytes are
        // required.
        val side = 2L * mapRadius + 1
        val cellCountLong = side * side
        require(cellCountLong <= buf.readableBytes()) { "Invalid map radius: $mapRadius" }
        // The value is at most readableBytes, an Int, so toInt keeps it unchanged.
        val cellCount = cellCountLong.toInt()
        val cells = ByteArray(cellCount) { buf.readByte() }
        val roleCount = readCount(buf)
        val roleList = ArrayList<OpenTownPayload.RoleEntry>(roleCount)
        repeat(roleCount) {
            roleList.add(
                OpenTownPayload.RoleEntry(
                    buf.method_19772(),
                    buf.method_10816(),
                    List(readCount(buf)) { buf.method_19772() },
                ),
            )
        }
        // Arguments are positional, and many neighbours share a type (Int, Boolean, String), so a
        // reordering here or in OpenTownPayload would still compile yet swap values.
        return OpenTownPayload(
            name,
            colorHex,
            level,
            maxLevel,
            bankBalance,
            nextLevelCost,
            canLevelUp,
            claimsUsed,
            claimsMax,
            membersCount,
            maxMembersAtLevel,
            mayorName,
            description,
            createdAtMillis,
            canPromote,
            canDemote,
            canEvict,
            canInvite,
            canDeposit,
            canWithdraw,
            canSetRules,
            economyEnabled,
            currentMaxCrop,
            currentMobCap,
            nextMaxClaims,
            nextMaxMembers,
            nextMaxCrop,
            nextMobCap,
            members,
            rules,
            townRank,
            townCount,
            townList,
            mapRadius,
            cx,
            cz,
            cells,
            roleList,
        )
    }

    override fun encode(buf: class_2540, p: OpenTownPayload) {
        throw UnsupportedOperationException("OpenTownPayload is receive-only on the client")
    }

    /**
     * Rejects counts above the bytes left, since every element read here takes at least one byte;
     * e.g. a count of 1000 with 50 bytes remaining throws instead of allocating a 1000-slot list.
     */
    private fun readCount(buf: class_2540): Int {
        val count = buf.method_10816()
        require(count >= 0 && count <= buf.readableBytes()) { "Invalid element count: $count" }
        return count
    }
}
