/*
 * Stateless Func1 singleton that maps the token response to its AliStsToken through
 * OssUploader.toToken.
 */
package com.calnotix.astraea.common.oss;

import com.calnotix.astraea.model.entity.Messages;

final class TokenMapper implements rx.functions.Func1 {

  private static final TokenMapper INSTANCE = new TokenMapper();

  private TokenMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override public Object call(Object aObject) {
    return OssUploader.toToken((Messages.ALI_TOKEN_OBJ) aObject);
  }
}
