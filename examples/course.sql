-- Example course for the README's start command: two chapters, three videos, states 0, 1 and 4.
INSERT INTO C_CWARE VALUES ('w1', 'c1', 'Accounting Basics');
INSERT INTO chapters VALUES ('ch1', 'c1', 'Chapter 1 Introduction', 1);
INSERT INTO chapters VALUES ('ch2', 'c1', 'Chapter 2 Ledgers', 2);
INSERT INTO videos VALUES ('v1', 'ch1', 'Lesson 1.1 What accounting is', 'v1.mp4', 'v1.mp4', 1, '1', 1);
INSERT INTO videos VALUES ('v2', 'ch1', 'Lesson 1.2 Double entry', 'v2.mp4', 'v2.mp4', 1, '0', 2);
INSERT INTO videos VALUES ('v3', 'ch2', 'Lesson 2.1 Journals', 'pkg.zip', 'pkg.zip', 1, '0', 1);
INSERT INTO download_records VALUES ('u1', 'w1', 'v2', '', 'u1', '', 1, 100);
INSERT INTO download_records VALUES ('u1', 'w1', 'v3', '', 'u1', '', 4, 40);
