package ak.im.module

/**
 * One row of the language list: the language's code (a key of the language map, 0 for the system
 * language), its name, the name shown in the chosen language, whether it is chosen, and its
 * language tag.
 */
class LanItemData(var code: Int, var name: String, var choseName: String, var status: Boolean, var tag: String)
