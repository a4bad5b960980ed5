CREATE TABLE folder (
	folder_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	local_path VARCHAR(4096) NOT NULL
);

CREATE TABLE photograph (
	photo_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	folder_id BIGINT,
	file_name VARCHAR(1024),
	original_path VARCHAR(4096),
	raw_file_path VARCHAR(4096),
	preview_image_path VARCHAR(4096),
	thumbnail_path VARCHAR(4096),
	rating_value INT DEFAULT 0,
	rejected BOOLEAN DEFAULT FALSE,
	selected BOOLEAN DEFAULT FALSE,
	master_id BIGINT
);

CREATE TABLE catalog (
	catalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	catalog_year INT,
	catalog_month INT,
	catalog_date INT
);

CREATE TABLE catalog_photograph (
	catalog_id BIGINT,
	photo_id BIGINT
);

CREATE TABLE backup_master (
	backup_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	photo_id BIGINT,
	raw_file_path VARCHAR(4096),
	preview_image_path VARCHAR(4096),
	thumbnail_path VARCHAR(4096)
);
