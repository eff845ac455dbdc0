/*
 * Holds the game's Russian text: status and end-of-mission messages in messages, and mission names
 * in titles.
 */
package unnamed;

public final class Messages {
	public static final String[] messages = new String[] { "Миссия выполнена!", "Вас заметили...",
			"Закончилось время...", "Цель потеряна...", "Машина разбита...", "Пауза", "ГОНЩИК", "В РОЗЫСКЕ",
			"Игра окончена!"};
	public static final String[] titles = new String[] { "Ралли", "Погоня", "Старая дорога", "Золотой запас",
			"Подстава", "Найти и уничтожить", "Заражение" };
}
