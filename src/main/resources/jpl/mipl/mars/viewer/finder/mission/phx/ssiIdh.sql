-- The table PhxDBGroupIdentifier queries (phx.db.url, phx.db.driver, phx.db.user, phx.db.pass):
-- one row per Phoenix SSI product, img_id_number being its group id.
CREATE TABLE ssiIdh (
  img_id_number BIGINT,
  source_id INT,
  time_tag_s BIGINT,
  fileName VARCHAR(255)
)
