/* Stand-in for the MSA OAID SDK's native library (not served here): empty, so that it loads. */
