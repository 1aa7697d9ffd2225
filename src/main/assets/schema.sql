-- Schema of the app database (frame.db.DBHelper runs it once, when the database is first created).
-- Statements are separated by ';'; lines starting with '--' are comments. Each area adds its tables here.

-- Ids of cwares and videos are INTEGER columns: the code reads them with getInt and keeps them
-- without leading zeros (StringUtil.unformatVid). Other ids are TEXT.
-- Table names are spelled the way UpdateService looks them up in sqlite_master.

-- 用户与专业/科目

CREATE TABLE IF NOT EXISTS USER (
	_id TEXT,
	UserName TEXT,
	UserPsw TEXT,
	LastLoginTime TEXT,
	CourseName TEXT,
	CourseID TEXT
);

CREATE TABLE IF NOT EXISTS major (
	majorid TEXT,
	majorname TEXT,
	seqence INTEGER
);

CREATE TABLE IF NOT EXISTS topic (
	tid TEXT,
	tname TEXT,
	seqence INTEGER,
	boardid TEXT
);

CREATE TABLE IF NOT EXISTS major_topic (
	topicid TEXT,
	majorid TEXT
);

CREATE TABLE IF NOT EXISTS SUBJECT (
	cid TEXT,
	name TEXT
);

CREATE TABLE IF NOT EXISTS topic_subject (
	tid TEXT,
	subjectid TEXT,
	dispOrder NUMERIC
);

CREATE TABLE IF NOT EXISTS user_subject (
	majorid TEXT,
	majorname TEXT,
	majorsequence INTEGER,
	subjectid TEXT,
	subjectname TEXT,
	subjectseqence INTEGER,
	checked INTEGER,
	userid TEXT,
	deleted INTEGER
);

-- 课程与课件

CREATE TABLE IF NOT EXISTS course_user_course (
	uid TEXT,
	courseid TEXT,
	downloadOpen INTEGER,
	enddate TEXT,
	boardid TEXT,
	deleted NUMERIC
);

CREATE TABLE IF NOT EXISTS course_user_cware (
	uid TEXT,
	courseid TEXT,
	cwId TEXT,
	studyTime TEXT,
	mobileopen TEXT,
	deleted NUMERIC
);

CREATE TABLE IF NOT EXISTS CWARE (
	_id INTEGER,
	cid TEXT,
	CwareName TEXT,
	CwID TEXT,
	CwareUrl TEXT,
	UpdateTime TEXT,
	mobileopen TEXT
);

CREATE TABLE IF NOT EXISTS cware_detail (
	CwID TEXT,
	CwYear TEXT,
	CwClassName TEXT,
	teacherName TEXT,
	boardid TEXT,
	siteCourseid TEXT,
	cwareImg TEXT,
	cwareClassID NUMERIC,
	videoType TEXT
);

CREATE TABLE IF NOT EXISTS class_sequence (
	id TEXT,
	classname TEXT,
	sequence INTEGER
);

CREATE TABLE IF NOT EXISTS cware_innerlistvideo (
	_id INTEGER,
	InnerCwareID INTEGER,
	VideoName TEXT,
	videoname_part TEXT,
	length NUMERIC,
	UpdateTime TEXT,
	Type INTEGER,
	IsDownload INTEGER,
	partid TEXT,
	demotype TEXT,
	audiourl TEXT,
	videourl TEXT,
	videoHDurl TEXT,
	zipaudiourl TEXT,
	zipvideourl TEXT,
	zipvideohdurl TEXT,
	deleted NUMERIC
);

CREATE TABLE IF NOT EXISTS video_part (
	CwareID INTEGER,
	PartID TEXT,
	PartName TEXT
);

-- 下载, 听课记录, 收藏, 笔记, 学习行为

CREATE TABLE IF NOT EXISTS download (
	_id INTEGER,
	CwareID INTEGER,
	videoid INTEGER,
	Uid TEXT,
	Type INTEGER,
	Path TEXT,
	UpdateTime TEXT,
	IsDownload INTEGER,
	downloadsize NUMERIC,
	size NUMERIC,
	Paper TEXT,
	TimeList TEXT
);

-- HistoryTime is text that julianday() reads (yyyy-MM-dd HH:mm:ss), LastPlayPosition is in ms
CREATE TABLE IF NOT EXISTS history (
	_id INTEGER,
	Uid TEXT,
	CwareID INTEGER,
	HistoryTime TEXT,
	LastPlayPosition INTEGER,
	subjectid TEXT,
	synstatus NUMERIC
);

CREATE TABLE IF NOT EXISTS cware_user_favorite (
	_id INTEGER PRIMARY KEY,
	vid INTEGER,
	uid TEXT,
	cwareid INTEGER
);

CREATE TABLE IF NOT EXISTS cware_user_note (
	CwareID INTEGER,
	VideoID INTEGER,
	NodeID TEXT,
	UserID TEXT,
	title TEXT,
	content TEXT
);

CREATE TABLE IF NOT EXISTS user_study_action (
	cwareID TEXT,
	studyTime TEXT,
	videoPlayposition TEXT,
	duration TEXT,
	videoID TEXT,
	jyID TEXT,
	user_id TEXT
);

-- download.multithread.FileService (resume points of a download)
CREATE TABLE IF NOT EXISTS download_temp (
	downpath TEXT,
	threadid INTEGER,
	downlength INTEGER
);

-- 题库

CREATE TABLE IF NOT EXISTS qz_center (
	centerID TEXT,
	centerName TEXT,
	siteCourseId NUMERIC,
	openStatus INTEGER,
	courseId TEXT,
	userID TEXT,
	provideUser TEXT,
	centerYear TEXT,
	centerType TEXT,
	createTime TEXT
);

CREATE TABLE IF NOT EXISTS QZ_PAPER (
	_id INTEGER PRIMARY KEY,
	paperID INTEGER,
	chapterID INTEGER,
	sequence INTEGER,
	status TEXT,
	paperName TEXT,
	paperYear INTEGER,
	totalScore NUMERIC,
	createTime TEXT,
	centerID TEXT,
	paperViewID INTEGER,
	paperViewName TEXT,
	paperOpenStatus INTEGER,
	quesNum INTEGER
);

CREATE TABLE IF NOT EXISTS qz_paper_part (
	partID INTEGER,
	paperID INTEGER,
	partName TEXT,
	sequence INTEGER,
	createTime TEXT
);

CREATE TABLE IF NOT EXISTS qz_paper_question (
	_id INTEGER PRIMARY KEY,
	questionID INTEGER,
	paperID INTEGER,
	partID INTEGER,
	sequence INTEGER,
	score NUMERIC,
	createTime TEXT,
	parentID INTEGER
);

-- _id is the server's question id
CREATE TABLE IF NOT EXISTS qz_question (
	_id INTEGER,
	status TEXT,
	parentID INTEGER,
	quesTypeID INTEGER,
	quesViewType INTEGER,
	content TEXT,
	answer TEXT,
	analysis TEXT,
	score NUMERIC,
	createTime TEXT,
	splitScore INTEGER
);

CREATE TABLE IF NOT EXISTS qz_question_option (
	_id INTEGER PRIMARY KEY,
	questionID INTEGER,
	quesOption TEXT,
	quesValue TEXT,
	sequence INTEGER,
	updateTime TEXT
);

CREATE TABLE IF NOT EXISTS qz_member_done_question (
	paperViewID INTEGER,
	questionID INTEGER,
	userid TEXT,
	result INTEGER,
	updateTime TEXT
);

CREATE TABLE IF NOT EXISTS QZ_MEMBER_FAV_QUES (
	_id INTEGER PRIMARY KEY,
	sitecourseid TEXT,
	chapterid INTEGER,
	paperViewID NUMERIC,
	questionID INTEGER,
	userid TEXT,
	createTime TEXT,
	synstatus INTEGER
);

CREATE TABLE IF NOT EXISTS qz_member_question_error (
	sitecourseid TEXT,
	chapterid INTEGER,
	resolved INTEGER,
	paperviewId INTEGER,
	paperid INTEGER,
	questionID INTEGER,
	userAnswer TEXT,
	userid TEXT,
	createTime TEXT
);

-- _id is the local score id, synstatus the server's score id once uploaded
CREATE TABLE IF NOT EXISTS qz_member_paper_score (
	_id INTEGER PRIMARY KEY,
	paperViewID INTEGER,
	siteCourseID TEXT,
	paperScore NUMERIC,
	totalScore NUMERIC,
	spendTime INTEGER,
	userid TEXT,
	createTime TEXT,
	synstatus INTEGER,
	paperscoreid NUMERIC
);

CREATE TABLE IF NOT EXISTS qz_member_paper_question (
	paperScoreID INTEGER,
	questionID INTEGER,
	result INTEGER,
	userAnswer TEXT,
	userScore TEXT,
	createTime TEXT
);

-- 答疑

CREATE TABLE IF NOT EXISTS faq_question (
	_id INTEGER PRIMARY KEY,
	questionID INTEGER,
	isAnswer INTEGER,
	questionTitle TEXT,
	createTime TEXT,
	questionContent TEXT,
	parentID TEXT,
	categoryID TEXT,
	userID TEXT,
	submitStatus INTEGER,
	majorID TEXT,
	courseID TEXT,
	questionImage TEXT,
	updateStatus INTEGER,
	armImage TEXT,
	qNo TEXT,
	cNo TEXT,
	qNoName TEXT,
	cNoName TEXT,
	isTopic INTEGER,
	tipicId TEXT,
	essential INTEGER,
	faqtype TEXT,
	floorNumber INTEGER,
	source TEXT,
	boardName TEXT,
	subjectid TEXT,
	teacherName TEXT
);

CREATE TABLE IF NOT EXISTS faq_answer (
	answerContent TEXT,
	questionID INTEGER,
	createTIme TEXT,
	teacherID TEXT,
	evaluationValue INTEGER,
	answerImagePath TEXT,
	subjectid TEXT
);

CREATE TABLE IF NOT EXISTS faq_category (
	categoryID INTEGER,
	categoryName TEXT,
	courseID INTEGER,
	listid INTEGER
);

CREATE TABLE IF NOT EXISTS faq_course (
	userID INTEGER,
	courseID INTEGER,
	courseName TEXT,
	majorID TEXT
);

CREATE TABLE IF NOT EXISTS faq_major (
	majorID TEXT
);

-- 客服消息与资讯

CREATE TABLE IF NOT EXISTS chat_msg (
	userid TEXT,
	chatmsgid TEXT,
	name TEXT,
	date TEXT,
	picpath TEXT,
	selfpic TEXT,
	iscommeg INTEGER,
	issubmit INTEGER
);

CREATE TABLE IF NOT EXISTS News (
	uid TEXT,
	url TEXT,
	title TEXT,
	updateTime TEXT,
	content TEXT,
	createTime TEXT,
	subjectName TEXT,
	hasRead INTEGER
);

-- 个人中心: 收到的推送消息 (jpush.MsgService)

CREATE TABLE IF NOT EXISTS jpush_msg (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	uid TEXT,
	title TEXT,
	content TEXT,
	time TEXT,
	isread INTEGER DEFAULT 0
);
