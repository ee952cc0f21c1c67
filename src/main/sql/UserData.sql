-- The user's own data; the app copies this empty database from its assets on first start.
CREATE TABLE UserProfiles (
    UserID TEXT PRIMARY KEY, FirstName TEXT, LastName TEXT, Email TEXT, Gender TEXT,
    PostalCode TEXT, DateOfBirth INTEGER, EmailOptIn INTEGER, TOSVersion INTEGER,
    TOSAcceptedOn INTEGER, SynchronizedOn INTEGER, CreatedOn INTEGER, ModifiedOn INTEGER);

CREATE TABLE Users_Achievements (
    UserID TEXT, AchievementID TEXT, CreatedOn INTEGER);

CREATE TABLE Users_Activities (
    UserID TEXT, ActivityID TEXT, PointsEarned INTEGER, CreatedOn INTEGER);

CREATE TABLE Reminders (
    ReminderID TEXT PRIMARY KEY, ActivityID TEXT, Frequency INTEGER, RemindOn INTEGER,
    StreakCount INTEGER, LastCompletedOn INTEGER, CreatedOn INTEGER);
