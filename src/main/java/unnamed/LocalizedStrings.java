/*
 * Maps a numeric text id to a display string for the language held in GameMain.language. Languages
 * 1 and 3 each have their own table of interface texts. An id missing from that table, or any id
 * under another language, falls through to a shared table of language names. Anything not found
 * there yields an empty string.
 */
package unnamed;

public final class LocalizedStrings {

    /**
     * Never returns null: an id with no text gives an empty string, for example id 11, which no
     * table lists under any language.
     */
    public static String getString(int id) {
        // Only values 1 and 3 have a branch. For any other language value the id goes straight to
        // the shared table, so a per-language id such as 5 comes back empty.
        switch (GameMain.language) {
            case 1: // Polish
                // The cases are sparse and out of numeric order, which a switch allows. An id
                // missing here leaves the switch and reaches the break below instead of returning.
                switch (id) {
                    case 0: 
                        return "Wci\u015bnij dowolny klawisz";
                    case 1: 
                        return "W\u0142\u0105czy\u0107 d\u017awi\u0119k?";
                    case 2: 
                        return "Zako\u0144czy\u0107 gr\u0119?";
                    case 3: 
                        return "Wi\u0119cej Gier";
                    case 4: 
                        return "Wzn\u00f3w";
                    case 5:
                        return "Nowa Gra";
                    case 6: 
                        return "Opcje";
                    case 7: 
                        return "Pomoc";
                    case 8: 
                        return "O Grze";
                    case 9: 
                        return "Wyj\u015bcie";
                    case 10: 
                        return "D\u017awi\u0119k";
                    case 12: 
                        return "J\u0119zyk";
                    case 20:
                        return "Bad Manga Girls 5\n\n\u00a9 2012 Example Studio Ltd.\nAll rights reserved\n\nPytania lub problemy?\nsupport@studio.example\nwww.studio.example\n\nExample Street 1\n00000 Exampletown\nNiemcy";
                    case 51:
                        return "Wr\u00f3\u0107 do menu g\u0142\u00f3wnego";
                    case 53:
                        return "Je\u015bli opu\u015bcisz mini gr\u0119, b\u0119dziesz musia\u0142 zacz\u0105\u0107 j\u0105 od nowa.\n\nZako\u0144czy\u0107 gr\u0119?";
                    case 21:
                        return "Rozpocz\u0119cie nowej gry usunie zapis wcze\u015bniej zacz\u0119tej rozgrywki.\n\nKontynuowa\u0107?";
                    case 57:
                        return "Sterowanie";
                    case 58:
                        return "U\u017cywaj klawiszy 2, 4, 6 i 8 lub joysticka aby sterowa\u0107 i 5 aby zatwierdzi\u0107 lub wykona\u0107 akcj\u0119.";
                    case 120: 
                        return "Tryb poziomy jest nieobs\u0142ugiwany";
                }
                // The break leads on to the shared table rather than returning, so language-name
                // ids such as 14 still resolve while this language is active.
                break;
            case 3: // Russian
                // Same ids as the table above plus 52, which appears only here; under language 1,
                // id 52 finds no case and ends as an empty string.
                switch (id) {
                    case 0: 
                        return "\u041d\u0430\u0436\u043c\u0438 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443";
                    case 1:
                        return "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a?";
                    case 2:
                        return "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c?";
                    case 3:
                        return "\u0411\u043e\u043b\u044c\u0448\u0435 \u0438\u0433\u0440";
                    case 4:
                        return "\u0414\u0430\u043b\u0435\u0435";
                    case 5:
                        return "\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430";
                    case 6:
                        return "\u041e\u043f\u0446\u0438\u0438";
                    case 7:
                        return "\u041f\u043e\u043c\u043e\u0449\u044c";
                    case 8:
                        return "\u041e\u0431 \u0438\u0433\u0440\u0435";
                    case 9:
                        return "\u0412\u044b\u0445\u043e\u0434";
                    case 10:
                        return "\u0417\u0432\u0443\u043a";
                    case 12:
                        return "\u042f\u0437\u044b\u043a";
                    case 20:
                        return "Bad Manga Girls 5\n\n\u00a9 2012 Example Studio Ltd.\nAll rights reserved\n\n\u0412\u043e\u043f\u0440\u043e\u0441\u044b \u0438\u043b\u0438 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b?\nsupport@studio.example\nwww.studio.example\n\nExample Street 1\n00000 Exampletown\nGermany";
                    case 51:
                        return "\u0412\u044b\u0439\u0442\u0438 \u0432 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e";
                    case 52:
                        return "\u041e\u0431\u0440\u0430\u0442\u043d\u043e \u0432 \u0433\u043e\u0440\u043e\u0434";
                    case 53:
                        return "\u0415\u0441\u043b\u0438 \u0442\u044b \u0432\u044b\u0439\u0434\u0435\u0448\u044c \u0438\u0437 \u043c\u0438\u043d\u0438-\u0438\u0433\u0440\u044b, \u0442\u043e \u0442\u0435\u0431\u0435 \u043f\u0440\u0438\u0439\u0434\u0435\u0442\u0441\u044f \u043d\u0430\u0447\u0430\u0442\u044c \u0435\u0435 \u0441 \u043d\u0430\u0447\u0430\u043b\u0430.\n\n\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c?";
                    case 21:
                        return "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435! \u041f\u043e\u0441\u043b\u0435 \u043d\u0430\u0447\u0430\u043b\u0430 \u043d\u043e\u0432\u043e\u0439 \u0438\u0433\u0440\u044b \u0442\u0435\u043a\u0443\u0449\u0430\u044f \u0438\u0433\u0440\u0430 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0442\u0435\u0440\u044f\u043d\u0430!\n\n\u0422\u044b \u0443\u0432\u0435\u0440\u0435\u043d, \u0447\u0442\u043e \u0445\u043e\u0447\u0435\u0448\u044c \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?";
                    case 57: 
                        return "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435";
                    case 58:
                        return "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439 \u043a\u043b\u0430\u0432\u0438\u0448\u0438 2,4,6,8 \u0434\u043b\u044f \u043d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u0438 \u0438 \u043a\u043b\u0430\u0432\u0438\u0448\u0443 5 \u0434\u043b\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f.";
                    case 120: 
                        return "\u041b\u0430\u043d\u0434\u0448\u0430\u0444\u0442\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f";
                }
                break;
        }

        // These names do not depend on GameMain.language. Ids 13 to 19 and 22 arrive here only
        // because neither per-language table has cases for them, so adding such a case above would
        // shadow the entry here.
        switch (id) {
            case 13:
                return "English";
            case 14: 
                return "Polski";
            case 15: 
                return "Deutsch";
            case 16: 
                return "\u0420\u0443\u0441\u0441\u043a\u0438\u0439";
            case 17: 
                return "Italiano";
            case 18: 
                return "Francais";
            case 19: 
                return "Espa\u00f1ol";
            case 22:
                return "\u010ce\u0161tina";
        }

        // Fallback for ids found in no table, and for every per-language id when the language has
        // no branch above.
        return "";
    }
}
