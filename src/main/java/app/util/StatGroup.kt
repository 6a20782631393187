/*
 * Sums the totals of a list of Probe objects under a group name and flattens them into a string
 * map for reporting. info writes one total per probe and a group total. For the group named
 * CHECKPOINT_LOGIN it adds pair counts, per-pair differences as JSON, a discovery access id and
 * the group id.
 */
package app.util

import ak.im.module.AKCDiscoverInstance
import ak.im.utils.StringResUtils
import com.google.gson.Gson

/**
 * id defaults to StringResUtils.genMessageUniqueId(), evaluated at each construction unless a
 * value is passed.
 */
data class StatGroup(val name:String,val id:String = StringResUtils.genMessageUniqueId(), val points:MutableList<Probe> = mutableListOf()) {

    fun info(userinfo:Map<String,String> = mapOf()):Map<String,String>{
        val map = HashMap<String,String>()
        points.forEach { probe ->
            map[probe.name] = probe.total2().toString()
            if ("CHECKPOINT_LOGIN" == name) {
                if ("idp" == probe.name) {
                    // Pair count is the list size halved with integer division, e.g. 5 entries
                    // give 2.
                    map["idpc"] = "${probe.ps.size / 2}"
                }
                if ("d" == probe.name) {
                    map["dc"] = "${probe.ps.size / 2}"
                }
                if ("c" == probe.name || "auth" == probe.name || "per" == probe.name) {
                    if (probe.isValid()) {
                        // Example: ps of [100, 250, 300, 420] yields [150, 120], stored under
                        // "cc", "authc" or "perc" as the JSON text [150,120].
                        val list = mutableListOf<Long>()
                        // ps holds values in pairs; keep the difference of each pair
                        val iterator = probe.ps.iterator()
                        while (iterator.hasNext()) {
                            val v = iterator.next().toLong()
                            list.add(iterator.next().toLong() - v)
                        }
                        map["${probe.name}c"] = Gson().toJson(list)
                    }
                }
                // Queried once for every probe of the login group; nid is written only when an
                // instance is found.
                val instance = AKCDiscoverInstance.queryDiscoverInstanceBy("")
                if (instance != null) {
                    map["nid"] = instance.beastAccessID().toString()
                }
            }
        }

        map["tt"] = total2().toString()

        if ("CHECKPOINT_LOGIN" == name) {
            map["id"] = id
        }

        // Caller-supplied entries go in last and overwrite any computed key such as tt or id.
        if (userinfo.isNotEmpty()) {
            map.putAll(userinfo)
        }

        return map
    }

    fun isValid(): Boolean {
        // An empty group is invalid; return@forEach only skips to the next probe, so every probe
        // is still visited, though the result does not change.
        var valid = points.isNotEmpty()
        points.forEach {
            if (!it.isValid()) {
                valid = false
                return@forEach
            }
        }
        return valid
    }

    override fun toString(): String {
        return "$name|$points|${total1()}|${total2()}"
    }


    fun total1():Long{
        var t = 0L
        points.forEach {
            t += it.total1()
        }
        return t
    }

    fun total2():Long{
        var t = 0L
        points.forEach {
            t += it.total2()
        }
        return t
    }

    /**
     * Points are compared by list equality, so the result also depends on Probe.equals and on
     * element order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatGroup) return false

        if (name != other.name) return false
        if (id != other.id) return false
        return points == other.points
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + points.hashCode()
        return result
    }
}
