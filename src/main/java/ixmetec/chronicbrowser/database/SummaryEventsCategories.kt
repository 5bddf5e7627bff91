/*
 * Maps an app language code to the fixed set of section headings whose summary events are shown.
 * The loader turns the returned set into the SQL filter where category in (...), so only rows
 * whose category equals one of these strings exactly are read. Each supported code has its own
 * hard-coded list, and any other code gets an empty set.
 */
package ixmetec.chronicbrowser.database

/**
 * Holds no state; an instance exists only to call getCategories.
 */
class SummaryEventsCategories {

    /**
     * languages is matched against the exact lower-case codes "ru", "it", "fr", "es", "en" and
     * "de". The comparison is case-sensitive, so "EN" or "en-US" fall to the empty set.
     */
    fun getCategories(languages: String): Set<String> {
        // setOf keeps insertion order and drops repeated literals, so the loader's IN list follows
        // the order written here and lists each distinct heading once.
        val categories: Set<String> = when (languages) {

            "ru" -> {
                // The Russian headings mix topics, regions and reign lists. A year heading such as
                // the 445 BC entry is matched as a literal category like any other.
                setOf(
                    "События",
                    "Мифические события",
                    "Изобретения и открытия",
                    "Климатические изменения",
                    "Изобретения, открытия",
                    "Культура",
                    "Культуры",
                    "Прочее",
                    "Правители",
                    "Религия",
                    "Изобретения, открытия, введения",
                    "Значительные люди",
                    "Египет",
                    "Месопотамия",
                    "Открытия",
                    "Открытия, изобретения",
                    "Значимые люди",
                    "Литература",
                    "Выдающиеся люди",
                    "Датированные события",
                    "Легендарные датировки",
                    "445 до н. э.",
                    "Главы государств этого года",
                    "Азия",
                    "Африка",
                    "Китай",
                    "Великая Степь",
                    "Бактрия",
                    "Основные события",
                    "Римская империя",
                    "Другие регионы",
                    "Климат",
                    "Солнечные затмения",
                    "В литературе",
                    "Ссылки",
                    "Вступили на престол",
                    "Начало правления",
                    "Природные явления и стихийные бедствия",
                    "Европа",
                    "Вымышленные события",
                    "Ожидаемые события",
                    "Прогнозы футурологов"
                )
            }

            "it" -> {
                // Both "Seconda guerra mondiale" and the longer heading with Shoah are listed,
                // because the SQL compares whole strings and not prefixes.
                setOf(
                    "Eventi",
                    "Altri progetti",
                    "Premi Nobel",
                    "Sport",
                    "Arti",
                    "Scienza e tecnologia",
                    "Inoltre",
                    "Seconda guerra mondiale e Shoah",
                    "Cultura",
                    "Avvenimenti",
                    "Invenzioni, scoperte, innovazioni",
                    "Musica",
                    "Evento",
                    "Seconda guerra mondiale"
                )
            }

            "fr" -> {
                // Both accent spellings of the events heading are listed, so rows stored under
                // either spelling are selected.
                setOf(
                    "Événements",
                    "Évènements",
                    "En bref",
                    "Prix Nobel",
                    "Relations internationales",
                    "Art et culture",
                    "Amérique",
                    "Europe",
                    "Afrique",
                    "Proche-Orient",
                    "Chronologie mensuelle",
                    "Chronologie territoriale",
                    "Chronologie thématique",
                    "Événements prévisibles",
                    "Événements prévus",
                )
            }

            "es" -> {
                // Variants that differ only in capitalisation, such as the spellings of art and
                // literature, are separate entries because the comparison is on the exact text.
                // The repeated people heading becomes a single element of the set.
                setOf(
                    "Acontecimientos",
                    "Acontecimientos Futuros",
                    "Acontecimientos y predicciones a futuro",
                    "Deporte",
                    "Premio Nobel",
                    "Consolas y videojuegos",
                    "Guerra",
                    "Culturas",
                    "Literatura",
                    "Religión",
                    "Cultura y sociedad",
                    "Arte y Literatura",
                    "Videojuegos más relevantes",
                    "Artes y literatura",
                    "Personas relevantes",
                    "Arte y literatura",
                    "Música",
                    "Cine",
                    "Ciencia y tecnología",
                    "Efemérides",
                    "Premios Nobel",
                    "Personajes importantes",
                    "Personas relevantes",
                    "Videojuegos",
                )
            }

            "en" -> {
                // The repeated transportation heading becomes one element of the set, so the IN
                // list carries it once.
                setOf(
                    "Events",
                    "Transportation",
                    "New English words and terms",
                    "Events and trends",
                    "Nobel Prizes",
                    "Culture",
                    "Music",
                    "Transportation",
                    "Inventions, discoveries, introductions",
                    "Cultures",
                    "Significant people",
                    "Predicted and scheduled events",
                    "Expected events",
                    "Plans and goals",
                    "Predictions and forecasts not included on this timeline"
                )
            }

            "de" -> {
                // The trailing comments give English glosses of the German headings. The repeated
                // science and technology heading appears only once in the resulting set.
                setOf(
                    "Ereignisse", // Events
                    "Wissenschaft und Technik", // Science and Technology
                    "Kultur", // Culture
                    "Bauwerke", // Buildings
                    "Film", // Film
                    "Literatur", // Literature
                    "", // Empty string
                    "Ereignisse/Entwicklungen", // Events/Developments
                    "Voraussichtliche Ereignisse", // Anticipated Events
                    "Wissenschaft und Technik", // Science and Technology
                    "Entwicklungen, Erfindungen und Entdeckungen", // Developments, Inventions, and Discoveries
                    "Naturereignisse", // Natural Events
                    "Politik", // Politics
                    "Sport", // Sports
                    "Erfindungen und Entdeckungen", // Inventions and Discoveries
                    "Archäologische Kulturen", // Archaeological Cultures
                    "Persönlichkeiten", // Personalities
                    "Nobelpreise", // Nobel Prizes
                    "Musik", // Music
                    "Politik und Weltgeschehen", // Politics and World Events
                    "Kulturen", // Cultures
                    "Bereits feststehende Ereignisse", // Already Set Events
                    "Gedenktage" // Commemorative Events
                )
            }

            else -> emptySet()
        }
        // The caller wraps each entry in single quotes and joins the entries with commas, so every
        // string here becomes one literal in the SQL IN list.
        return categories
    }
}
