package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

// y = 0.0 ~ 1.0 까지의 학생의 지식 계수를 말한다.
// x = 교육 회차를 말한다.
// 두 끝점 사이를 로지스틱 곡선으로 보간한다.

public class StudentScoreMapper {
    
    double X1;
    double X2;
    double alpha;
    double Y1;
    double Y2;
    double FLow;
    double FHigh;
    double T0;
    
    public StudentScoreMapper(double x1, double x2, double y1, double y2, double y1X, double y2X, double y1Y, double y2Y) {
        
        X1 = x1; // 회차 x 시작값
        X2 = x2; // 회차 x 끝값
        Y1 = y1 / 100.0; // 시작 정답율 (0.0 ~ 1.0으로 표준화)
        Y2 = y2 / 100.0; // 끝나는 정답율 (0.0 ~ 1.0으로 표준화)
        
        double _y1 = 100.0 / y1Y - 1.0;
        double _y2 = 100.0 / y2Y - 1.0;
        
        // Chooses the logistic slope so the curve passes through the two shape points; y1Y and y2Y
        // are percentages strictly between 0 and 100 and y1X must differ from y2X, or the
        // logarithms or division fail.
        alpha = (Math.log(_y1) - Math.log(_y2)) / (y2X - y1X);
        
        // T0 is the curve's midpoint, shifted so that the first shape point lands at y1X.
        T0 = Math.log(_y1) / alpha + y1X;
        
        double exp1 = 1.0 + Math.exp(-alpha * (X1 - T0));
        double exp2 = 1.0 + Math.exp(-alpha * (X2 - T0));
        
        // FLow and FHigh rescale the logistic so it meets Y1 at X1 and Y2 at X2 exactly.
        FLow = (Y2 * exp2 - Y1 * exp1) / (exp2 - exp1);
        FHigh = FLow + (Y1 - FLow) * exp1;
    }
    
    public double calculate(double _x) {
        
        // Outside the X1 to X2 range the score is held flat at the end value instead of following
        // the curve.
        if (_x <= X1) {
            
            return Y1;
        } else if (_x >= X2) {
            
            return Y2;
        } else {
            
            double _y = FLow + (FHigh - FLow) / (1.0 + Math.exp(-alpha * (_x - T0)));
            
            // Rounding can push the curve slightly past its end values, so the result is clamped
            // between Y1 and Y2.
            if (_y > Math.max(Y1, Y2)) {
                
                _y = Math.max(Y1, Y2);
            } else if (_y < Math.min(Y1, Y2)) {
                
                _y = Math.min(Y1, Y2);
            }
            
            return _y;
        }
    }
}
