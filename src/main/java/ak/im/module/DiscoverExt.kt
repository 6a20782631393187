/*
 * These Int extensions check whether a status code is in a fixed set of values, and render bit
 * masks as names joined by "|". The String extensions tell an identifier without a dot from a
 * dotted host, and reduce matching hosts to their first label. needStopParse combines the three
 * set checks. The formatters build on hasFlag.
 */
package ak.im.module

fun Int.ServerErrNeedHandleAfterLogin():Boolean {
    return this == 65400
            ||this == 65537
            ||this == 65538
            ||this == 65544
            ||this == 65545
            ||this == 100004
}

/**
 * This set contains all six values of ServerErrNeedHandleAfterLogin plus two more, so it accepts
 * everything that function accepts.
 */
fun Int.ServerErr():Boolean {
    return this == 65400
            ||this == 65537
            ||this == 65538
            ||this == 65544
            ||this == 65545
            ||this == 100004
            ||this == 65546
            ||this == 65547
}

fun Int.ServerInvalid():Boolean {
    return  this == 65539
            ||this == 65540
            ||this == 65541
            ||this == 65542
            ||this == 65543
}

fun Int.ServerOffline():Boolean {
    return this == 600000
}

fun Int.needStopParse():Boolean {
    return ServerInvalid()
            || ServerErr()
            || ServerOffline()
            || this == 600001
            || this == 600003
}

fun Int.TLSErrors():Boolean {
    return this == 200005
            || this == 200006
            ||this == 300005
            ||this == 300006
            ||this == 400005
            ||this == 400006
}


fun String.isID():Boolean {
    return !contains(".")
}


/**
 * Hosts are matched by case-insensitive substring search, not by suffix. On a match, the text
 * before the first dot is returned. One exact host maps to a fixed string. Input with no dot, or
 * with no match, is returned unchanged.
 */
fun String.toServerID():String {
    //如果包含 .，说明为域名
    if (contains(".")) {
        val regex = ".enterprise.vendor-one.example"
        val licenseId = ".pro.vendor-two.example"
        val enterpriseSrvId = ".enterprise.vendor-two.example"
        val customerHost = ".app.customer-one.example"
        val secondCustomerHost = ".app.customer-two.example"
        val demo = ".app.vendor-three.example"
        val demo3 = ".chat.vendor-three.example"
        val demo2 = ".chat.vendor-four.example"
        val demo4 = ".app.vendor-five.example"
        if (contains(regex, true) || contains(licenseId, true)  || contains(enterpriseSrvId,true)
                || contains(customerHost,true) || contains(secondCustomerHost,true)
                || contains(demo,true) || contains(demo3,true) || contains(demo2,true)
                || contains(demo4,true)) {
            val array = split(".")
            return array.first()
        } else if (equals("service.vendor-one.example",true)) {
            return "akeyme"
        }
    }
    return this
}

/**
 * Each set bit among 1, 2 and 4 adds its name in ascending order. For example, 3 gives
 * "None|Changed" with the prefixes, and 8 gives an empty string.
 */
fun Int.DiscoverInstanceStatusF():String {
    val list = mutableListOf<String>()
    if (hasFlag(1))
        list.add("AKCDiscoverInstanceStatus_None")
    if (hasFlag(2))
        list.add("AKCDiscoverInstanceStatus_Changed")
    if (hasFlag(4))
        list.add("AKCDiscoverInstanceStatus_AccessNoChanged")

    return list.joinToString(separator = "|")
}

fun Int.ServerGetPolicyF():String {
    val list = mutableListOf<String>()
    if (hasFlag(1))
        list.add("AKCServerGetPolicy_DiscoverInit")
    if (hasFlag(2))
        list.add("AKCServerGetPolicy_DiscoverUseCache")
    if (hasFlag(4))
        list.add("AKCServerGetPolicy_DiscoverRefresh")
    if (hasFlag(8))
        list.add("AKCServerGetPolicy_DiscoverCheck")

    return list.joinToString(separator = "|")
}


fun Int.addFlag(flag:Int):Int {
    return this or flag
}

fun Int.removeFlag(flag:Int):Int {
    return this and (flag.inv())
}

/**
 * Infix calls bind tighter than ==, so this reads as (this and flag) == flag. For example,
 * 5.hasFlag(4) is true, 5.hasFlag(6) is false, and a flag of 0 always matches.
 */
fun Int.hasFlag(flag: Int) = this and flag == flag
