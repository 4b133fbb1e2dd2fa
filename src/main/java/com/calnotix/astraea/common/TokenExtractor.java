/*
 * A stateless singleton Func1 used in an Rx map step. It casts each token response and pulls out
 * the nested STS token through Session.extractToken.
 */
package com.calnotix.astraea.common;

import com.calnotix.astraea.model.entity.Messages;

import rx.functions.Func1;

final class TokenExtractor implements Func1 {

    private static final TokenExtractor instance = new TokenExtractor();

    private TokenExtractor() {}

    public static Func1 getInstance() { return instance; }

    @Override
    public Object call(Object response) {
        return UserManager.Session.extractToken((Messages.ALI_TOKEN_OBJ) response);
    }

}
