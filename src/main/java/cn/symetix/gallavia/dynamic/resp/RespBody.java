package cn.symetix.gallavia.dynamic.resp;

/**
 * Gson bodies of the resource upload answers (chunked upload of a picture or video of a post).
 * bank is the block map of the upload, one character a block, '0' for a block not yet received.
 */
public class RespBody {

    /** Answer to one uploaded block (or to a whole picture): rid > 0 once the resource is complete. */
    public static class ResUpload {
        private Result result;

        public Result getResult() {
            return result;
        }

        public static class Result {
            private int rid;
            private String bank;
            private Integer estimated_time;

            public int getRid() {
                return rid;
            }

            public String getBank() {
                return bank;
            }

            public Integer getEstimated_time() {
                return estimated_time;
            }
        }
    }

    /**
     * Answer to the status query of a resource: status 1 done (rid set), 2 rejected, 3 transcoding,
     * 5 failed; otherwise the upload goes on with block_size and bank (block_size < 0 fails).
     */
    public static class QueryResInfo {
        private Result result;
        private String error;
        private String errmsg;

        public Result getResult() {
            return result;
        }

        public boolean isError() {
            return error != null;
        }

        public String getErrmsg() {
            return errmsg != null ? errmsg : error;
        }

        public static class Result {
            private int status;
            private int rid;
            private int block_size;
            private String bank;

            public int getStatus() {
                return status;
            }

            public int getRid() {
                return rid;
            }

            public int getBlock_size() {
                return block_size;
            }

            public String getBank() {
                return bank;
            }
        }
    }
}
