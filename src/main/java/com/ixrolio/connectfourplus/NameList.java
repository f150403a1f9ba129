/*
 * Holds a hard-coded array of name strings as a package-private instance field, so each NameList
 * has its own array, which code in the same package can read or replace.
 */
package com.ixrolio.connectfourplus;

public final class NameList {
    /**
     * The literal is split into three blocks by blank lines but forms one array whose order is
     * fixed, so a given index from 0 to names.length - 1 always yields the same name.
     */
    String[] names = new String[] { "Bayc",
            "Adweriwien", "Broharid", "Elaelian",
            "Sevirebaen", "Wiralla", "Waenyth",
            "Erelasa", "Goreric", "Thaossi", "Sevoadan",
            "Traswen", "Gliwyr", "Selani", "Kaeridric",
            "Edeania", "Croreder", "Asareweth",
            "Haaewyr", "Sayclya",

            "Brandtr", "Patricio", "Haslett",
            "Nicola", "Bernard", "Ryon",
            "Burton", "Kinsley", "Elbert",
            "Ignacio", "Reynolds", "Townsend",
            "Oliver", "Arie", "Norbie", "Zechariah",
            "Courtney", "Ritchie", "Amble", "Gail",
            "Stafford", "Euell", "Saunderson",
            "Irvine", "Tibold", "Rick", "Tucker",
            "Rainer", "Erick", "Porter", "Francklyn",
            "Barthel", "Colas", "Lalo",

            "Kimberli", "Rosetta", "Pennie",
            "Lonna", "Kirstin", "Avrit", "Timmi",
            "Myrle", "Danya", "Sileas", "Lelia", "Kordula",
            "Demetris", "Celinka", "Fayth", "Harriott",
            "Camile", "Hattie", "Louella", "Valene",
            "Lucinda", "Deanna", "Kathrine", "Halley",
            "Wenda", "Danyette", "Karola",
            "Revkah", "Lela", "Papagena",
            "Benedetta", "Hedda",
            "Martguerita", "Sari", "Valli",
            "Terrijo", "Dre", "Monika",
            "Simona", "Jorrie", "Karissa",
            "Kassandra" };
}
