CREATE TABLE word (_id INTEGER PRIMARY KEY, Id INTEGER, word TEXT COLLATE NOCASE, explanation TEXT, dictionary INTEGER);
INSERT INTO word (_id, Id, word, explanation, dictionary) VALUES
(1, 1, 'big', 'Of great size.', 1),
(2, 2, 'red', 'Of the colour of blood.', 1),
(3, 3, 'dog', 'A domesticated animal that barks.', 1),
(4, 4, 'hot', 'Having a high temperature.', 1),
(5, 5, 'hot dog', 'A sausage served in a long bread roll.', 1),
(6, 6, 'serendipity', 'The finding of something good by chance, without looking for it, as when a walk in the rain leads to a new friend.', 1),
(7, 7, 'carpe', 'Seize, pluck.', 2),
(8, 8, 'diem', 'Day.', 2),
(9, 9, 'carpe diem', 'Seize the day.', 2),
(10, 10, 'dolor', 'Pain, sorrow.', 2);
